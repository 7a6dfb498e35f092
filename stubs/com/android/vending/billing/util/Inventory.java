/* Stand-in for Play's in-app billing helper: the purchases owned when it was queried. */
package com.android.vending.billing.util;

import java.util.Map;

public class Inventory {
  private final Map<String, Purchase> purchases;

  Inventory(Map<String, Purchase> purchases) {
    this.purchases = purchases;
  }

  public boolean hasPurchase(String sku) {
    return purchases.containsKey(sku);
  }

  public Purchase getPurchase(String sku) {
    return purchases.get(sku);
  }
}
