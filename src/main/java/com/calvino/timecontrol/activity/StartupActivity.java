/*
 * Entry screen. It checks the billing inventory for a "pro.version" purchase, counts app starts,
 * and then opens TimeListActivity or first shows the confirmReview dialog. The chain runs
 * onCreate, detectVersionType, billing setup, the inventory query, queryFinishedInvListener and
 * then startMainActivityOrReviewDialog. A failed setup or a failed query shows a toast, leaves the
 * pro flag as it is and continues the same way. The start count and the reminder status are stored
 * in the statistics table through QueryHelper.
 */
package com.calvino.timecontrol.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.util.Entity;

import java.util.Map;

public class StartupActivity extends FragmentActivity
        implements DialogInterface.OnClickListener {
  private static final String TAG = StartupActivity.class.getSimpleName();
  private static final String REVIEW_STATUS_OPEN = "open";
  private static final String REVIEW_STATUS_DONE = "done";
  /**
   * Example: a stored count of 4 becomes 5, 5 % 5 is 0, so the dialog opens while the status is
   * still "open"; on the next start the count is 6 and the main screen opens directly.
   */
  private static final int STARTUPS_BEFORE_REVIEW_REMINDER = 5;
  private IabHelper billingHelper;
  /**
   * Set only when the positive button opens the store page; when this activity comes back to the
   * foreground, onStart sees it and moves on to the main screen.
   */
  private boolean startMainActivity;
  private IabHelper.QueryInventoryFinishedListener queryFinishedInvListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
      if (result.isFailure()) {
        Log.e(TAG, "Inventory query failed: " + result);
        Toast.makeText(StartupActivity.this, StartupActivity.this.getString(R.string.billingInfoMissing), Toast.LENGTH_LONG).show();
      } else {
        // The flag is set on every successful query, so it also turns false when no "pro.version"
        // purchase is found.
        boolean isProVersion = (inv != null && inv.hasPurchase("pro.version"));
        TimeControl.setProVersion(isProVersion);
        Log.i(TAG, "PRO Version: " + isProVersion);
      }

      startMainActivityOrReviewDialog();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    detectVersionType();
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (startMainActivity) {
      startMainActivity();
    }
  }

  private void detectVersionType() {
    billingHelper = new IabHelper(this, TimeControl.getBase64PublicKey());

    billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        if (!result.isFailure()) {
          Log.i(TAG, "In-app Billing setup OK");
          // The false argument asks for owned purchases only, without product details.
          billingHelper.queryInventoryAsync(false, queryFinishedInvListener);
        } else {
          // The helper is dropped so that onDestroy does not dispose a helper whose setup failed.
          billingHelper = null;
          Log.e(TAG, "In-app Billing setup failed: " + result);
          Toast.makeText(StartupActivity.this, StartupActivity.this.getString(R.string.billingInfoMissing), Toast.LENGTH_LONG).show();
          startMainActivityOrReviewDialog();
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (billingHelper != null) {
      billingHelper.dispose();
      Log.i(TAG, "In-app Billing is disposed");
    }
    billingHelper = null;
  }

  private void startMainActivityOrReviewDialog() {
    Map<String, Object> statisticValues = QueryHelper.getStatisticValues();
    String reviewStatus = (String) statisticValues.get("review_status");
    // The cast expects an integer stored under "app_startups".
    int appStartups = (int) statisticValues.get("app_startups");
    appStartups++;
    // The incremented count is stored before deciding, so every start is counted whether or not
    // the dialog appears.
    updateStartupCount(appStartups);

    if (REVIEW_STATUS_OPEN.equals(reviewStatus) && (appStartups % STARTUPS_BEFORE_REVIEW_REMINDER == 0)) {
      DialogHelper.showDialog(this, R.string.confirmReview, R.string.ok, R.string.done, R.string.later);
    } else {
      startMainActivity();
    }
  }

  private void startMainActivity() {
    Intent intent = new Intent(this, TimeListActivity.class);
    startActivity(intent);
    // Finishing removes this screen, so Back from the main screen does not return here.
    finish();
  }

  private void updateStartupCount(int appStartups) {
    ContentValues values = new ContentValues();
    values.put("app_startups", appStartups);
    QueryHelper.update(Entity.STATISTICS.getTable(), values);
  }

  private void updateReviewStatus(String reviewStatus) {
    ContentValues values = new ContentValues();
    values.put("review_status", reviewStatus);
    QueryHelper.update(Entity.STATISTICS.getTable(), values);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=com.calvino.timecontrol"));
      startActivity(intent);

      startMainActivity = true;
    } else {
      // The neutral "later" button leaves the status "open", so the dialog comes back at the next
      // multiple of 5 starts; only the negative button stores REVIEW_STATUS_DONE.
      if (which == DialogInterface.BUTTON_NEGATIVE) {
        // "done"
        updateReviewStatus(REVIEW_STATUS_DONE);
      }

      // Both the negative and neutral buttons close the dialog and go straight on to the main
      // screen.
      dialog.cancel();
      startMainActivity();
    }
  }
}
