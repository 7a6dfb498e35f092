/*
 * One screen creates a new project or edits an existing one. An EXTRA_PROJECT_ID of -1, or no
 * extra, means a new project. The picked contact is kept in contactLookupKey and contactName.
 * pickContact and onActivityResult fill them, clearContact empties them, and onSaveInstanceState
 * carries them across recreation, because unlike the text fields they live only in fields. save()
 * checks the target time, writes every value through QueryHelper.insertOrUpdate with the unchanged
 * id, and closes the screen.
 */
package com.calvino.timecontrol.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.util.Map;

public class ProjectEditActivity extends BaseActivity {
  private static final int PICK_CONTACT_REQUEST = 1;
  private final String TAG = getClass().getSimpleName();
  private int projectId;
  private String contactLookupKey;
  private String contactName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // very basic preparation
    final EditText targetTime = (EditText) findViewById(R.id.sollzeit);
    // The keyboard matches the duration format: a decimal number keyboard when
    // DateHelper.formatHourDecimal is set, otherwise a time keyboard.
    int inputType = (DateHelper.formatHourDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL :
            InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
    targetTime.setInputType(inputType);

    Map<String, Object> values;
    projectId = getIntent().getIntExtra(EXTRA_PROJECT_ID, -1);

    if (projectId != -1) {
      // prepare edit
      setTitle(getString(R.string.editProject));

      // The stored fields prefill the form, and the contact fields are set too, so that saving
      // without touching the contact keeps the existing one.
      values = QueryHelper.getProjectValues(projectId);
      contactLookupKey = (String) values.get("kontakt_lookup_key");
      contactName = (String) values.get("kontakt_name");
      ((TextView) findViewById(R.id.etName)).setText((String) values.get("name"));
      ((TextView) findViewById(R.id.kontakt)).setText((String) values.get("kontakt_name"));
      ((TextView) findViewById(R.id.etBemerkung)).setText((String) values.get("bemerkung"));
      // The target time is stored as minutes and turned into editable text here; save() turns it
      // back with DateHelper.getMinutes.
      targetTime.setText(DateHelper.getTimeInHoursMinutes((int) values.get("sollzeit"), true));
    } else {
      // prepare add new
      setTitle(getString(R.string.newProject));

      // A new project starts with a target time of zero minutes.
      targetTime.setText(DateHelper.getTimeInHoursMinutes(0, true));
    }

    // A contact picked or cleared before the screen was recreated wins over the stored one.
    if (savedInstanceState != null) {
      // The values are null when no contact was chosen or it was cleared, so a cleared contact
      // stays cleared after recreation.
      contactLookupKey = savedInstanceState.getString("kontakt_lookup_key");
      contactName = savedInstanceState.getString("kontakt_name");
      ((TextView) findViewById(R.id.kontakt)).setText(contactName);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the contact needs saving here, since it lives in fields and not in a view.
    outState.putString("kontakt_lookup_key", contactLookupKey);
    outState.putString("kontakt_name", contactName);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.object_edit_menu, menu);

    super.onCreateOptionsMenu(menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = false;

    switch (item.getItemId()) {
      case R.id.cancel:
        finish();
        returnValue = true;
        break;
      case R.id.save:
        save();
        returnValue = true;
        break;
      default:
        returnValue = super.onOptionsItemSelected(item);
    }

    return returnValue;
  }

  public void save() {
    String name = ((TextView) findViewById(R.id.etName)).getText().toString();
    String bemerkung = ((TextView) findViewById(R.id.etBemerkung)).getText().toString();
    TextView sollzeit = (TextView) findViewById(R.id.sollzeit);

    // Only the target time is checked; name and note are saved as typed. When the check fails, the
    // field shows an error and the screen stays open.
    if (isValidDuration(sollzeit)) {
      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("bemerkung", bemerkung);
      values.put("kontakt_name", contactName);
      values.put("kontakt_lookup_key", contactLookupKey);
      // The duration text is converted back to minutes before storing.
      values.put("sollzeit", DateHelper.getMinutes(sollzeit.getText().toString()));

      // projectId is passed as is, -1 for a new project.
      QueryHelper.insertOrUpdate(Entity.PROJECT, projectId, values);
      finish();
    }
  }

  private boolean isValidDuration(TextView valueView) {
    boolean isValid = true;

    // setError marks the field itself, so the user sees the message where the value was typed.
    if (!DateHelper.isValidDuration(valueView.getText().toString())) {
      valueView.setError(getString(R.string.invalidValue));
      isValid = false;
    }

    return isValid;
  }

  public void clearContact(View v) {
    contactLookupKey = null;
    contactName = null;
    ((TextView) findViewById(R.id.kontakt)).setText("");
  }

  public void pickContact(View v) {
    // The picker is limited to phone entries, so the returned URI points to a phone row from which
    // the lookup key and display name are read.
    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
    pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
    startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Check which request we're responding to
    if (requestCode == PICK_CONTACT_REQUEST) {
      // Make sure the request was successful
      if (resultCode == RESULT_OK) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
        // Only the first row of the result is used.
        cursor.moveToFirst();
        // These fields are then written by save() and kept across recreation by
        // onSaveInstanceState.
        contactLookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        ((TextView) findViewById(R.id.kontakt)).setText(contactName);

        // Values set just for logging purpose!
        for (int i = 0; i < projection.length; i++) {
          String itemProjection = projection[i];
          Log.v(TAG, itemProjection + ": " + cursor.getString(cursor.getColumnIndex(itemProjection)));
        }

        cursor.close();
      }
    }
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.project_edit;
  }
}
