/* Stand-in for Play's in-app billing helper: one owned product. */
package com.android.vending.billing.util;

public class Purchase {
  private final String sku;

  Purchase(String sku) {
    this.sku = sku;
  }

  public String getSku() {
    return sku;
  }
}
