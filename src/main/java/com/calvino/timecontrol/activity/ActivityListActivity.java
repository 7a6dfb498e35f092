/*
 * Lists all activities and sends the user to the detail, edit or new-activity screens.
 * QueryHelper.showActivityList fills the list view and toggles the empty-list note, and it is
 * called again after every deletion to refresh the list. Each row is a cursor row whose first
 * column is read as the activity id. A long press offers edit and delete; the chosen id is kept in
 * a field because the delete runs later, when the confirmation dialog calls back into
 * deleteObject.
 */
package com.calvino.timecontrol.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.Entity;

/**
 * Activity to display list of all activities.
 */
public class ActivityListActivity extends BaseActivity {
  private final String TAG = getClass().getSimpleName();
  /**
   * Set in onContextItemSelected and read by deleteObject after the user confirms.
   */
  private int selectedActivityId;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Stored in the base class so that getListView works in the item and context menu handlers
    // below.
    setListView((ListView) findViewById(R.id.listView));
    setTitle(getString(R.string.activities));

    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) getListView().getAdapter().getItem(position);
        Log.d(TAG, "Clicked on position: " + position + ", object id: " + cursor.getInt(0));

        Intent intent = new Intent(ActivityListActivity.this, ActivityDetailActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_ID, cursor.getInt(0));
        startActivity(intent);
      }
    });

    // A long press on a row now opens the context menu built in onCreateContextMenu.
    registerForContextMenu(getListView());

    QueryHelper.showActivityList(this, getListView(), findViewById(R.id.noteEmptyList));
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    getMenuInflater().inflate(R.menu.object_detail_menu, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
    // info.position indexes into the adapter, whose item is the cursor moved to that row; column 0
    // holds the id.
    selectedActivityId = ((Cursor) getListView().getAdapter().getItem(info.position)).getInt(0);

    switch(menuItem.getItemId()) {
      case R.id.edit:
        Intent intent = new Intent(this, ActivityEditActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_ID, selectedActivityId);
        startActivity(intent);
        return true;
      case R.id.delete:
        DialogHelper.showYesNoDialog(this, R.string.confirmDeleteActivity);
        return true;
      default:
        return super.onContextItemSelected(menuItem);
    }
  }

  @Override
  public void deleteObject() {
    QueryHelper.delete(Entity.SERVICE, selectedActivityId);
    QueryHelper.showActivityList(this, getListView(), findViewById(R.id.noteEmptyList));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.object_list_menu, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch(menuItem.getItemId()) {
      case R.id.add:
        // No id extra is added, so the edit screen opens in new-activity mode.
        Intent intent = new Intent(this, ActivityEditActivity.class);
        startActivity(intent);
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.simple_list;
  }
}
