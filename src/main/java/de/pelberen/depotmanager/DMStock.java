/*
 * Holds one stock position: its purchase and sale data, alert bounds and a quote history kept as
 * JSON text. The profit and percentage methods use priceSold once dateSold is set and priceCurrent
 * otherwise, then compare that price with priceBought, units and fees. Whether a position counts
 * as sold or bought depends only on whether the matching date is null. The history string is
 * parsed with Gson on the first getHistoricalQuotes call and the list is kept for later calls.
 */
package de.pelberen.depotmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import yahoofinance.histquotes.HistoricalQuote;

public class DMStock {

    private String ID;
    private String name;
    private Integer units;
    private String exchange;
    private String symbol;
    private String domain;
    private Double feeBought;
    private Double feeSold;
    private Double priceBought;
    private Double priceSold;
    private Double priceCurrent;
    private String currency;
    private Boolean notification;
    private Double priceLow;
    private Double priceHigh;

    private Date dateBought;
    private Date dateSold;

    /**
     * Stays null until getHistoricalQuotes parses stringHistoricalQuotes into it.
     */
    private List<HistoricalQuote> historicalQuotes;
    private String stringHistoricalQuotes;

    private Gson gson;
    /**
     * A TypeToken is needed because generic erasure would otherwise hide the HistoricalQuote
     * element type from Gson.
     */
    private Type listType;

    public DMStock(String ID, String name, Integer units, String exchange, String symbol, String domain,
                   Double feeBought, Double feeSold, Double priceBought, Double priceSold, Double priceCurrent, String currency,
                   Boolean notification, Double priceLow, Double priceHigh, Date dateBought, Date dateSold, String stringHistoricalQuotes) {
        this.ID = ID;
        this.name = name;
        this.units = units;
        this.exchange = exchange;
        this.symbol = symbol;
        this.domain = domain;
        this.feeBought = feeBought;
        this.feeSold = feeSold;
        this.priceBought = priceBought;
        this.priceSold = priceSold;
        this.priceCurrent = priceCurrent;
        this.currency = currency;
        this.notification = notification;
        this.priceLow = priceLow;
        this.priceHigh = priceHigh;
        this.dateBought = dateBought;
        this.dateSold = dateSold;
        this.stringHistoricalQuotes = stringHistoricalQuotes;

        historicalQuotes = null;
        gson = new Gson();
        listType = new TypeToken<ArrayList<HistoricalQuote>>() {
        }.getType();
    }

    /**
     * Profit is sale value minus cost basis minus the buying fee, and the selling fee is
     * subtracted only when sold. With units 10, priceBought 50, feeBought 5 and price 60 this
     * gives 600 - 500 - 5 = 95, or 90 once sold with feeSold 5. Unboxing a null units, priceBought
     * or feeBought throws NullPointerException, and feeSold is only unboxed for sold positions.
     */
    public double getProfitAt(double price) {
        double profit = units * price - priceBought * units - feeBought;

        if (isSold()) {
            profit -= feeSold;
        }

        return profit;
    }

    /**
     * Picks the realized sale price for sold positions and the latest known price otherwise.
     */
    public double getProfit() {
        double price = priceCurrent;

        if (isSold()) {
            price = priceSold;
        }

        return getProfitAt(price);
    }

    /**
     * Two decimals in the default locale, so the decimal separator can be a comma.
     */
    public String getRoundedProfitAt(double price) {
        return String.format("%.2f", getProfitAt(price));
    }

    /**
     * Same price choice as getProfit, then formatted like getRoundedProfitAt.
     */
    public String getRoundedProfit() {
        double price = priceCurrent;

        if (isSold()) {
            price = priceSold;
        }

        return String.format("%.2f", getProfitAt(price));
    }

    /**
     * Returns the change against priceBought in percent, cut toward zero to one decimal. 57.89
     * against 50 gives 0.1578 * 1000 = 157.8, cast to 157, so 15.7. 42.35 gives -153, so -15.3.
     * With priceBought 0 the int cast clamps the infinite quotient.
     */
    public double getPercentageAt(double price) {
        return ((int) ((price / priceBought - 1.0) * 1000.0)) / 10.0;
    }

    public double getPercentage() {
        double price = priceCurrent;

        if (isSold()) {
            price = priceSold;
        }

        return getPercentageAt(price);
    }

    /**
     * Only dateSold matters, so setting priceSold without a date leaves every calculation on
     * priceCurrent.
     */
    public boolean isSold() {
        if (dateSold == null) {
            return false;
        }
        return true;
    }

    /**
     * A null dateBought, stored as NULL by DatabaseHandler, means not bought.
     */
    public boolean isBought() {
        if (dateBought == null) {
            return false;
        }
        return true;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUnits() {
        return units;
    }

    public void setUnits(Integer units) {
        this.units = units;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Double getFeeBought() {
        return feeBought;
    }

    public void setFeeBought(Double feeBought) {
        this.feeBought = feeBought;
    }

    public Double getFeeSold() {
        return feeSold;
    }

    public void setFeeSold(Double feeSold) {
        this.feeSold = feeSold;
    }

    public Double getPriceBought() {
        return priceBought;
    }

    public void setPriceBought(Double priceBought) {
        this.priceBought = priceBought;
    }

    public Double getPriceSold() {
        return priceSold;
    }

    public void setPriceSold(Double priceSold) {
        this.priceSold = priceSold;
    }

    public Double getPriceCurrent() {
        return priceCurrent;
    }

    public void setPriceCurrent(Double priceCurrent) {
        this.priceCurrent = priceCurrent;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Boolean getNotification() {
        return notification;
    }

    public void setNotification(Boolean notification) {
        this.notification = notification;
    }

    public Double getPriceLow() {
        return priceLow;
    }

    /**
     * Formats to two decimals in the default locale, like the profit strings.
     */
    public String getRoundedPriceLow() {
        return String.format("%.2f", getPriceLow());
    }

    public void setPriceLow(Double priceLow) {
        this.priceLow = priceLow;
    }

    public Double getPriceHigh() {
        return priceHigh;
    }

    /**
     * Formats to two decimals in the default locale, like the profit strings.
     */
    public String getRoundedPriceHigh() {
        return String.format("%.2f", getPriceHigh());
    }

    public void setPriceHigh(Double priceHigh) {
        this.priceHigh = priceHigh;
    }

    public Date getDateBought() {
        return dateBought;
    }

    public void setDateBought(Date dateBought) {
        this.dateBought = dateBought;
    }

    public Date getDateSold() {
        return dateSold;
    }

    public void setDateSold(Date dateSold) {
        this.dateSold = dateSold;
    }

    /**
     * Parses once and caches. Gson returns null for a null string, so a missing history stays null
     * and is parsed again on each call.
     */
    public List<HistoricalQuote> getHistoricalQuotes() {
        if (historicalQuotes == null) {
            historicalQuotes = gson.fromJson(stringHistoricalQuotes, listType);
        }

        return historicalQuotes;
    }
}
