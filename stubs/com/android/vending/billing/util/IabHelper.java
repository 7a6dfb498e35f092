/* Stand-in for Play's in-app billing helper: there is no store here, so it answers unpaid. */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Setup succeeds, the inventory holds only what {@link #recordPurchase} recorded (nothing unless a
 * test calls it), a purchase flow always fails and consuming removes a recorded purchase. Listeners
 * are called at once.
 */
public class IabHelper {

  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
  public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

  /** The purchases of the store account; only a test's own call fills it. */
  private static final Map<String, Purchase> purchases = new HashMap<>();

  private boolean disposed;
  private int purchaseRequestCode = -1;

  public IabHelper(Context ctx, String base64PublicKey) {
  }

  /** Records an owned purchase, as the store would after a payment. For tests only. */
  public static void recordPurchase(String sku) {
    purchases.put(sku, new Purchase(sku));
  }

  /** Forgets every recorded purchase. For tests only. */
  public static void clearPurchases() {
    purchases.clear();
  }

  public void startSetup(OnIabSetupFinishedListener listener) {
    checkNotDisposed();
    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
  }

  public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
    checkNotDisposed();
    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
        new Inventory(new HashMap<>(purchases)));
  }

  public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
    queryInventoryAsync(false, listener);
  }

  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
    checkNotDisposed();
    purchaseRequestCode = requestCode;
    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
        "No billing service on this device, " + sku + " not bought"), null);
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return requestCode == purchaseRequestCode;
  }

  public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    checkNotDisposed();
    boolean owned = purchases.remove(purchase.getSku()) != null;
    listener.onConsumeFinished(purchase, owned
        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
  }

  public void dispose() {
    disposed = true;
  }

  private void checkNotDisposed() {
    if (disposed) throw new IllegalStateException("IabHelper was disposed of.");
  }

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }
}
