package de.pelberen.depotmanager.util;

import java.util.Set;

/**
 * Stand-in for the billing helper's inventory (see IabHelper): the products the user has bought.
 */
public class Inventory {
    private final Set<String> purchases;

    Inventory(Set<String> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }
}
