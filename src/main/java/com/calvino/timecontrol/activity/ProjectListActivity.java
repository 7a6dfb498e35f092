/*
 * Lists all projects through QueryHelper.showProjectList, which also receives the note view shown
 * for an empty list. Tapping a row opens ProjectDetailActivity with that row's id. A long press
 * opens a context menu with edit and delete. Delete keeps the row's id in selectedProjectId, asks
 * for confirmation through DialogHelper, and deleteObject then removes the project and reloads the
 * list. The add option opens ProjectEditActivity without an id, which makes it create a project.
 */
package com.calvino.timecontrol.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.Entity;

public class ProjectListActivity extends BaseActivity {
  private final String TAG = getClass().getSimpleName();
  /**
   * Set in onContextItemSelected before the confirmation dialog opens and read later in
   * deleteObject; it links the two callbacks.
   */
  private int selectedProjectId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set up list onClick
    setListView((ListView) findViewById(R.id.listView));
    setTitle(R.string.projects);

    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are cursors positioned at the clicked row, and column 0 holds the project
        // id.
        Cursor cursor = (Cursor) ProjectListActivity.this.getListView().getAdapter().getItem(position);
        Log.d(TAG, "Clicked on position: " + position + ", object id: " + cursor.getInt(0));
        Intent intent = new Intent(ProjectListActivity.this, ProjectDetailActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, cursor.getInt(0));
        ProjectListActivity.this.startActivity(intent);
      }
    });

    // Long presses on list rows open the context menu inflated in onCreateContextMenu.
    registerForContextMenu(getListView());

    QueryHelper.showProjectList(this, getListView(), findViewById(R.id.noteEmptyList));
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.object_detail_menu, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int listPosition = info.position;
    Cursor cursor = (Cursor) getListView().getAdapter().getItem(listPosition);
    // The id is stored for every context item, not only for delete, so it always reflects the last
    // row acted on.
    selectedProjectId = cursor.getInt(0);
    boolean returnValue;

    switch (item.getItemId()) {
      case R.id.edit:
        Intent intent = new Intent(this, ProjectEditActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, selectedProjectId);
        startActivity(intent);

        returnValue = true;
        break;
      case R.id.delete:
        DialogHelper.showYesNoDialog(this, R.string.confirmDeleteProject);
        returnValue = true;
        break;
      default:
        returnValue = super.onContextItemSelected(item);
    }

    return returnValue;
  }

  @Override
  public void deleteObject() {
    QueryHelper.delete(Entity.PROJECT, selectedProjectId);
    // The list is queried again so that the deleted row disappears and the empty note can appear.
    QueryHelper.showProjectList(this, getListView(), findViewById(R.id.noteEmptyList));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.object_list_menu, menu);

    super.onCreateOptionsMenu(menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue;

    switch (item.getItemId()) {
      case R.id.add:
        Intent intent = new Intent(this, ProjectEditActivity.class);
        // No EXTRA_PROJECT_ID is added, so the edit screen reads -1 and starts a new project.
        startActivity(intent);

        returnValue = true;
        break;
      default:
        returnValue = super.onOptionsItemSelected(item);
    }

    return returnValue;
  }

  @Override
  int getActivityLayoutId() {
    return R.layout.simple_list;
  }
}
