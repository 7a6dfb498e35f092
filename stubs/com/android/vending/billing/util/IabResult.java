/* Stand-in for Play's in-app billing helper: the outcome of a billing call. */
package com.android.vending.billing.util;

public class IabResult {
  private final int response;
  private final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isFailure() {
    return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  @Override
  public String toString() {
    return "IabResult: " + message + " (response: " + response + ")";
  }
}
