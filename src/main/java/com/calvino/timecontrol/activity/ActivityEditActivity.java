/*
 * Edits an existing activity or creates a new one, depending on whether an activity id extra was
 * passed. For an existing activity the fields are filled once in onCreate. Save checks the rate,
 * writes all three fields through QueryHelper.insertOrUpdate and closes the screen, while cancel
 * closes it without writing anything.
 */
package com.calvino.timecontrol.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.MonetaryFormat;

import java.util.Map;

/**
 * Can handle edits of both existing and new activities.
 */
public class ActivityEditActivity extends BaseActivity {
  private int activityId;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
    
    // -1, the default when no id extra is present, means a new activity, so the fields stay empty.
    if (activityId != -1) {
      setTitle(getString(R.string.editActivity));
      Map<String, Object> values = QueryHelper.getActivityValues(activityId);
      ((TextView) findViewById(R.id.etName)).setText((String)values.get("name"));
      ((TextView) findViewById(R.id.etBemerkung)).setText((String)values.get("bemerkung"));
      ((TextView) findViewById(R.id.etStundensatz)).setText(
          MonetaryFormat.getInstanceForEdit().format((Double) values.get("stundensatz")));
    } else {
      setTitle(getString(R.string.newActivity));
    }

    String rateLabel = getString(R.string.ratePerHour, MonetaryFormat.getDefaultInstance().getCurrency());
    ((TextView) findViewById(R.id.rateLabel)).setText(rateLabel);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.object_edit_menu, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.cancel:
        finish();
        return true;
      case R.id.save:
        save();
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  public void save() {
    String name = ((TextView) findViewById(R.id.etName)).getText().toString();
    String bemerkung = ((TextView) findViewById(R.id.etBemerkung)).getText().toString();
    TextView etStundensatz = (TextView) findViewById(R.id.etStundensatz);

    // If the rate is invalid, nothing is written and the screen stays open with the error shown on
    // the field.
    if (isValidRate(etStundensatz)) {
      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("bemerkung", bemerkung);
      values.put("stundensatz", Double.valueOf(etStundensatz.getText().toString()));

      // activityId is passed unchanged, including -1 for a new activity.
      QueryHelper.insertOrUpdate(Entity.SERVICE, activityId, values);
      finish();
    }
  }

  /**
   * Accepts any text that Double.parseDouble can read and that is zero or more. For example,
   * "12.5" passes, "-3" fails the range check and "abc" throws NumberFormatException. Both kinds
   * of failure set the invalidValue error on the field.
   */
  private boolean isValidRate(TextView etStundensatz) {
    boolean isValid;
    try {
      double rate = Double.parseDouble(etStundensatz.getText().toString());
      isValid = rate >= 0;
    } catch (NumberFormatException e) {
      isValid = false;
    }
    if (!isValid) {
      etStundensatz.setError(getString(R.string.invalidValue));
    }
    return isValid;
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.activity_edit;
  }
}
