/*
 * Answers quote and history requests from the quotes.csv listings. Through setPrice and
 * setFailing, tests can change prices or turn every answer into a 500 error with the body
 * "failing", which the real service offers no way to do.
 */
package quoteserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the quote service that YahooFinanceAPI talks to, for the tests and the README's
 * start only: an HTTP server on 127.0.0.1 that answers the quote request (JSON) and the daily
 * history download (CSV) from the stocks listed in quotes.csv. start() runs it once per JVM and
 * points the library's system properties at it, with a cookie and crumb of its own.
 */
public final class QuoteServer {
    private static QuoteServer running;

    private final Map<String, Listing> listings = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile boolean failing;

    private static final class Listing {
        String symbol, name, exchange, currency;
        volatile double price;
        double[] closes;
    }

    public static synchronized QuoteServer start() throws IOException {
        if (running == null) {
            running = new QuoteServer();
        }
        return running;
    }

    private QuoteServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                QuoteServer.class.getResourceAsStream("/quotes.csv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";");
                Listing l = new Listing();
                l.symbol = f[0];
                l.name = f[1];
                l.exchange = f[2];
                l.currency = f[3];
                l.price = Double.parseDouble(f[4]);
                String[] closes = f[5].trim().split(" +");
                l.closes = new double[closes.length];
                for (int i = 0; i < closes.length; i++) {
                    l.closes[i] = Double.parseDouble(closes[i]);
                }
                listings.put(l.symbol.toUpperCase(), l);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v7/finance/quote", this::quote);
        server.createContext("/v7/finance/download/", this::history);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("yahoofinance.baseurl.quotesquery1v7", base + "/v7/finance/quote");
        System.setProperty("yahoofinance.baseurl.histquotes2", base + "/v7/finance/download/");
        System.setProperty("yahoofinance.cookie", "B=quoteserver");
        System.setProperty("yahoofinance.crumb", "quoteserver");
    }

    /** The next quotes answer the listed symbol with this price. */
    public void setPrice(String symbol, double price) {
        listings.get(symbol.toUpperCase()).price = price;
    }

    /** While failing, every request is answered with a server error. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** GET ...?symbols=A,B: the listed ones of those symbols; an unlisted one is left out. */
    private void quote(HttpExchange exchange) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String symbol : query(exchange).getOrDefault("symbols", "").split(",")) {
            Listing l = listings.get(symbol.trim().toUpperCase());
            if (l != null) {
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("symbol", l.symbol);
                q.put("longName", l.name);
                q.put("currency", l.currency);
                q.put("fullExchangeName", l.exchange);
                q.put("regularMarketPrice", l.price);
                result.add(q);
            }
        }
        Map<String, Object> response = new HashMap<>();
        response.put("result", result);
        send(exchange, "application/json", new Gson().toJson(Map.of("quoteResponse", response)));
    }

    /** GET .../SYMBOL?period1=..&period2=..: the daily closes from period1 to period2, as CSV. */
    private void history(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String symbol = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        Listing l = listings.get(symbol.toUpperCase());
        if (l == null) {
            send(exchange, 404, "text/plain", "No data found for " + symbol);
            return;
        }
        Map<String, String> q = query(exchange);
        LocalDate from = day(q.get("period1"));
        LocalDate to = day(q.get("period2"));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Adj Close,Volume\n");
        for (int i = 0; i < l.closes.length; i++) {
            // Each close is dated one calendar day further back from today in UTC, weekends
            // included, whereas real daily history lists trading days only.
            LocalDate date = today.minusDays(l.closes.length - 1 - i);
            if (!date.isBefore(from) && !date.isAfter(to)) {
                double c = l.closes[i];
                // Open, high, low, close and adjusted close all repeat the one stored close and
                // volume is always 1000, unlike real history rows.
                csv.append(date).append(',').append(c).append(',').append(c).append(',').append(c)
                        .append(',').append(c).append(',').append(c).append(",1000\n");
            }
        }
        send(exchange, "text/csv", csv.toString());
    }

    private static LocalDate day(String epochSeconds) {
        return Instant.ofEpochSecond(Long.parseLong(epochSeconds)).atZone(ZoneOffset.UTC).toLocalDate();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, failing ? 500 : 200, type, failing ? "failing" : body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
