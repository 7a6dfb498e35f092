/*
 * Shows one project, whose id arrives as the EXTRA_PROJECT_ID extra, and reads its fields through
 * QueryHelper.getProjectValues each time the screen starts. The menu opens ProjectEditActivity for
 * the same id or asks for confirmation of a delete through DialogHelper. The activity itself
 * serves as the dialog's click listener, as DialogHelper requires, and deleteObject removes the
 * project and closes the screen. viewContact opens the linked contact when the project has one.
 */
package com.calvino.timecontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.util.Map;

public class ProjectDetailActivity extends BaseActivity
        implements DialogInterface.OnClickListener {
  private final String TAG = getClass().getSimpleName();
  private int projectId;
  private String contactLookupKey;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.projectDetails));

    // The id is -1 when the intent carries no extra.
    projectId = getIntent().getIntExtra(EXTRA_PROJECT_ID, -1);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Loading happens in onStart rather than onCreate, so changes saved in ProjectEditActivity
    // appear when the user returns here.
    Map<String, Object> values = QueryHelper.getProjectValues(projectId);
    // The lookup key may be null when no contact is linked; viewContact then does nothing.
    contactLookupKey = (String) values.get("kontakt_lookup_key");
    ((TextView) findViewById(R.id.tvName)).setText((String) values.get("name"));
    ((TextView) findViewById(R.id.kontakt)).setText((String) values.get("kontakt_name"));
    ((TextView) findViewById(R.id.tvBemerkung)).setText((String) values.get("bemerkung"));
    ((TextView) findViewById(R.id.sollzeit)).setText(DateHelper.getTimeInHoursMinutes((int) values.get("sollzeit")));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.object_detail_menu, menu);

    // The base class is called after inflating, so its own menu handling comes after the edit and
    // delete items.
    super.onCreateOptionsMenu(menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue;

    switch (item.getItemId()) {
      case R.id.edit:
        Intent intent = new Intent(this, ProjectEditActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        startActivity(intent);

        returnValue = true;
        break;
      case R.id.delete:
        DialogHelper.showYesNoDialog(this, R.string.confirmDeleteProject);
        returnValue = true;
        break;
      default:
        returnValue = super.onOptionsItemSelected(item);
    }

    return returnValue;
  }

  public void viewContact(View v) {
    if (contactLookupKey != null) {
      // The contact is addressed by its lookup key appended to the contacts lookup URI, and
      // ACTION_VIEW lets the system open it.
      String contactUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + contactLookupKey;
      Log.v(TAG, contactUri);

      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(contactUri));
      startActivity(intent);
    }
  }

  @Override
  public void deleteObject() {
    // After deleting, the screen closes, because it would have no project left to show.
    QueryHelper.delete(Entity.PROJECT, projectId);
    finish();
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.project_detail;
  }
}
