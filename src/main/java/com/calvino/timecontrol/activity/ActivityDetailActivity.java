/*
 * Shows the stored name, note and hourly rate of one activity, whose id arrives as an intent
 * extra, and offers edit and delete from the options menu. The values are reloaded through
 * QueryHelper in onStart, so changes saved in ActivityEditActivity appear on return. Deletion
 * takes two steps: the menu opens a confirmation dialog, and BaseActivity's dialog click handler
 * calls deleteObject once the user confirms.
 */
package com.calvino.timecontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.MonetaryFormat;

import java.util.Map;

public class ActivityDetailActivity extends BaseActivity implements DialogInterface.OnClickListener {
  private int activityId;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.activityDetails));
    // -1 is the fallback when the extra is missing.
    activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
  }

  @Override
  protected void onStart() {
    super.onStart();

    Map<String, Object> values = QueryHelper.getActivityValues(activityId);
    ((TextView) findViewById(R.id.tvName)).setText((String)values.get("name"));
    ((TextView) findViewById(R.id.tvBemerkung)).setText((String)values.get("bemerkung"));
    ((TextView) findViewById(R.id.tvStundensatz)).setText(
        MonetaryFormat.getDefaultInstance().format((Double) values.get("stundensatz")));

    // The label uses the currency of the default MonetaryFormat, the same instance that formats
    // the rate value above.
    String rateLabel = getString(R.string.ratePerHour, MonetaryFormat.getDefaultInstance().getCurrency());
    ((TextView) findViewById(R.id.rateLabel)).setText(rateLabel);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.object_detail_menu, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.edit:
        Intent intent = new Intent(this, ActivityEditActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        startActivity(intent);
        return true;
      case R.id.delete:
        DialogHelper.showYesNoDialog(this, R.string.confirmDeleteActivity);
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  @Override
  public void deleteObject() {
    // Runs only after the yes button of the confirmation dialog; the screen then closes because
    // its activity no longer exists.
    QueryHelper.delete(Entity.SERVICE, activityId);
    finish();
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.activity_detail;
  }
}
