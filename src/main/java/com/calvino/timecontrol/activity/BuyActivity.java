/*
 * Runs the in-app purchase of the "pro.version" product and can also consume that purchase again.
 * onCreate starts the IabHelper setup asynchronously, and only its success callback enables the
 * buy button. buy() starts the purchase flow. The result comes back through onActivityResult,
 * which hands it to the helper, and the helper then calls the purchase listener; that listener
 * sets the TimeControl pro flag and closes the screen. consume() queries the inventory and passes
 * any "pro.version" purchase to consumeFinishedListener, and onDestroy disposes the helper.
 */
package com.calvino.timecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.TimeControl;

public class BuyActivity extends BaseActivity {
  private static final String TAG = BuyActivity.class.getSimpleName();
  private IabHelper billingHelper;
  /**
   * Shared listener handed to consumeAsync in consume(); it only reports the outcome in a toast
   * and leaves the TimeControl pro flag as it is.
   */
  private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      if (!result.isFailure()) {
        Toast.makeText(BuyActivity.this, "Consumption OK", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(BuyActivity.this, "Consumption failed: " + result, Toast.LENGTH_LONG).show();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.buyProVersion));

    final TextView textView = (TextView) findViewById(R.id.text);
    final Button buyButton = (Button) findViewById(R.id.buy);

    // Setup is asynchronous, so the views are updated from its callback rather than here. The
    // button's state before that callback comes from the layout.
    billingHelper = new IabHelper(this, TimeControl.getBase64PublicKey());

    billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        if (!result.isFailure()) {
          textView.setText(R.string.billingText);
          buyButton.setEnabled(true);
          Log.i(TAG, "In-app Billing setup OK");
        } else {
          // Dropping the helper on failure makes onDestroy skip dispose() for a helper that never
          // finished setup.
          billingHelper = null;
          textView.setText(R.string.billingNotSupported);
          buyButton.setEnabled(false);
          Log.e(TAG, "In-app Billing setup failed: " + result);
        }
      }
    });
  }

  public void buy(View view) {
    // The result of this flow reaches the listener only after onActivityResult forwards it to the
    // helper with the request code 10001 given here.
    billingHelper.launchPurchaseFlow(this, "pro.version", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
      @Override
      public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isFailure()) {
          Log.e(TAG, "Purchase failed: " + result);
          return;
        }
        // Only the "pro.version" product sets the pro flag; a successful purchase of any other
        // product does nothing, shows no message and leaves the screen open.
        if (info.getSku().equals("pro.version")) {
          Toast.makeText(BuyActivity.this, BuyActivity.this.getString(R.string.billingDone), Toast.LENGTH_LONG).show();
          TimeControl.setProVersion(true);
          finish();
        }
      }
    });
  }

  public void consume(View view) {
    billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // The inventory may be null when the query failed, so the purchase is read behind a null
        // check before the result itself is examined.
        final Purchase purchase = inv != null ? inv.getPurchase("pro.version") : null;
        if (result.isFailure()) {
          Toast.makeText(BuyActivity.this, "Inventory query failed: " + result, Toast.LENGTH_LONG).show();
        } else if (purchase == null) {
          Toast.makeText(BuyActivity.this, "No purchase to consume", Toast.LENGTH_LONG).show();
        } else {
          billingHelper.consumeAsync(purchase, consumeFinishedListener);
        }
      }
    });
  }

  public void cancel(View v) {
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // handleActivityResult returns true when the result belonged to the helper's purchase flow;
    // any other result goes to the default handling.
    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    // After disposing, the field is set to null, so a helper that failed setup or was already
    // disposed is not disposed twice.
    super.onDestroy();
    if (billingHelper != null) {
      billingHelper.dispose();
      Log.i(TAG, "In-app Billing is disposed");
    }
    billingHelper = null;
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.buy;
  }
}
