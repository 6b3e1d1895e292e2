package de.pelberen.depotmanager.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's in-app billing helper (billing can't be had here). Setup always
 * succeeds and the inventory holds no purchase, so the user is unpaid; only a test's own call to
 * setPurchasedForTest records one. No key is checked.
 */
public class IabHelper {
    private static final Set<String> purchases = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public static void setPurchasedForTest(String sku, boolean bought) {
        if (bought) {
            purchases.add(sku);
        } else {
            purchases.remove(sku);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(new HashSet<>(purchases)));
    }
}
