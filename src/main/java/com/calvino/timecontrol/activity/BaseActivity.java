/*
 * Common base for the app's screens: it builds the shared frame with a toolbar and a navigation
 * drawer, hosts the common options menu, and runs export, import and delete after a yes/no
 * confirmation. Subclasses supply their content layout through getActivityLayoutId and their
 * delete through deleteObject. A confirmed dialog reaches onClick, which finds the open
 * confirmation by its fragment tag. Export and import first check the storage permission, and if
 * it has to be requested, onRequestPermissionsResult resumes the same action by request code. Only
 * screens listed in navigationActivities get a drawer toggle; the others treat the home button as
 * back.
 */
package com.calvino.timecontrol.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.CsvExporter;
import com.calvino.timecontrol.data.Exporter;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.data.XmlExporter;
import com.calvino.timecontrol.data.XmlImporter;
import com.calvino.timecontrol.util.PreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This base class provides the navigation drawer, the common options menu and common methods for the overview lists.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
  /**
   * Intent extra keys shared by the screens in this package.
   */
  final static String EXTRA_TIME_ID = "timeId";
  final static String EXTRA_PROJECT_ID = "projectId";
  final static String EXTRA_ACTIVITY_ID = "activityId";
  final static String EXTRA_POSITION = "position";
  final static String EXTRA_TIME_IDS = "timeIds";

  /**
   * Request codes for permission prompts; they must stay distinct so that
   * onRequestPermissionsResult can tell which action to resume.
   */
  private static final int REQUEST_READ_XML = 1;
  private static final int REQUEST_WRITE_XML = 2;
  private static final int REQUEST_WRITE_CSV = 3;

  /**
   * The order must match the drawer labels set in onCreate, because a drawer click uses the
   * clicked position as an index into this list.
   */
  private static List<Class<? extends Activity>> navigationActivities = new ArrayList<>();
  private final String TAG = getClass().getSimpleName();
  private ListView listView;

  private ActionBarDrawerToggle drawerToggle;
  private DrawerLayout drawerLayout;
  private ListView drawerList;
   
    static {
        navigationActivities.add(TimeListActivity.class);
        navigationActivities.add(ProjectListActivity.class);
        navigationActivities.add(ActivityListActivity.class);
        navigationActivities.add(ChartActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // getActivityLayoutId is called from here, during the subclass's super.onCreate call, so
        // it must not depend on fields the subclass sets afterwards.
        getLayoutInflater().inflate(getActivityLayoutId(), contentFrame, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            
        // The labels are in the same order as navigationActivities: times, projects, activities,
        // charts.
        drawerList.setAdapter(new ArrayAdapter<>(this,
                R.layout.drawer_list_item, new String[]{getString(R.string.times),
                getString(R.string.projects),
                getString(R.string.activities),
                getString(R.string.charts)}));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The locale preference is read and applied each time a screen is created.
        String preferredLocaleLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString(PreferenceHelper.KEY_LOCALE, "");
        PreferenceHelper.setPreferredLocale(preferredLocaleLanguage, getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only the four drawer screens get a toggle. For the others drawerToggle stays null, so
        // the home button falls through to finish() in onOptionsItemSelected.
        if (isTopNavigationActivity()) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(getTitle());
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    // The title is cleared while the drawer is open and restored from getTitle()
                    // when it closes.
                    getSupportActionBar().setTitle("");
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer is closed on every resume, so a screen reached or returned to through the
        // drawer shows its content.
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    private boolean isTopNavigationActivity() {
        // This is an exact class match, so a subclass of a listed screen does not count.
        return navigationActivities.indexOf(getClass()) >= 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The buy item is hidden once TimeControl.isProVersion() returns true; the null check
        // covers a menu that lacks it.
        final MenuItem menuItem = menu.findItem(R.id.buy_pro);
        if (menuItem != null) {
            menuItem.setVisible(!TimeControl.isProVersion());
        }
        return super.onPrepareOptionsMenu(menu);
    }

  /**
   * This method handles common menu items. Derived classes call it as last statement in their
   * overridden method by the default case.
   *
   * @param menuItem selected item
   * @return true if item is handled
   */
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // On drawer screens the toggle takes the home button and opens or closes the drawer; the cases
    // below run only if the toggle does not handle the item.
    if (drawerToggle != null && drawerToggle.onOptionsItemSelected(menuItem)) {
         return true;
    }

    switch(menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.export_xml:
        DialogHelper.showYesNoDialog(this, R.string.confirmExportXml);
        return true;
      case R.id.export_csv:
        // CSV export is offered only in the pro version; otherwise an OK dialog says that it needs
        // pro.
        if (TimeControl.isProVersion()) {
          DialogHelper.showYesNoDialog(BaseActivity.this, R.string.confirmExportCsv);
        } else {
          DialogHelper.showOkDialog(BaseActivity.this, R.string.needsProVersion);
        }
        return true;
      case R.id.import_db:
        DialogHelper.showYesNoDialog(this, R.string.confirmImport);
        return true;
      case R.id.show_settings:
        startActivity(new Intent(BaseActivity.this, PreferenceActivity.class));
        return true;
      case R.id.show_info:
        Intent intent = new Intent(BaseActivity.this, AboutActivity.class);
        startActivity(intent);
        return true;
      case R.id.buy_pro:
        Intent buyIntent = new Intent(BaseActivity.this, BuyActivity.class);
        startActivity(buyIntent);
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  public ListView getListView() {
    return listView;
  }

  public void setListView(ListView listView) {
    this.listView = listView;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any other button counts as confirmation.
    if (which == DialogInterface.BUTTON_NEGATIVE) {
      dialog.cancel();
      return;
    }

    // The confirmed action is found by looking for a dialog fragment tagged with its string
    // resource id as text. This works only if each dialog is added under that tag, and the first
    // matching tag wins.
    FragmentManager fm = getSupportFragmentManager();
    if (fm.findFragmentByTag(String.valueOf(R.string.confirmExportXml)) != null) {
      if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_XML)) {
        exportData(new XmlExporter(), true);
      }
    } else if (fm.findFragmentByTag(String.valueOf(R.string.confirmExportCsv)) != null) {
      if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_CSV)) {
        exportData(new CsvExporter(), true);
      }
    } else if (fm.findFragmentByTag(String.valueOf(R.string.confirmImport)) != null) {
      // Import also asks for the write permission, under its own request code.
      if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_READ_XML)) {
        importData();
      }
    } else if (fm.findFragmentByTag(String.valueOf(R.string.confirmDeleteProject)) != null
        || fm.findFragmentByTag(String.valueOf(R.string.confirmDeleteActivity)) != null
        || fm.findFragmentByTag(String.valueOf(R.string.confirmDeleteTime)) != null) {
      // deleteObject is empty here; subclasses override it to delete their selected object.
      deleteObject();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first result is checked because each request asks for a single permission. An empty
    // array, as when the prompt is cancelled, counts as a refusal.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case REQUEST_WRITE_XML:
          exportData(new XmlExporter(), true);
          break;
        case REQUEST_WRITE_CSV:
          exportData(new CsvExporter(), true);
          break;
        case REQUEST_READ_XML:
          importData();
          break;
      }
    } else {
      Toast.makeText(this, getString(R.string.noPermission), Toast.LENGTH_LONG).show();
    }
  }

  abstract int getActivityLayoutId();

  /**
   * Returns true only when the permission is already granted. Otherwise it starts the system
   * prompt and returns false, and the action continues later in onRequestPermissionsResult with
   * requestId.
   */
  boolean hasPermission(String permission, int requestId) {
    boolean hasPermission = true;
    int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      hasPermission = false;
      ActivityCompat.requestPermissions(this, new String[]{permission}, requestId);
    }
    return hasPermission;
  }

  void deleteObject() {
  }
  
  /**
   * The exporter's return value is shown as the exported file name. An IOException is always
   * logged, and showToast only controls the messages shown to the user.
   */
  void exportData(Exporter exporter, boolean showToast) {
      try {
          String exportedFilename = exporter.doExport(this);
          if (showToast) {
              Toast.makeText(this, getString(R.string.successExport, exportedFilename), Toast.LENGTH_LONG).show();
          }
      } catch (IOException ex) {
          if (showToast) {
              Toast.makeText(this, getString(R.string.errorExport, ex.getMessage()), Toast.LENGTH_LONG).show();
          }
          Log.e(TAG, "Error on export: " , ex);
      }
  }

  private void importData() {
    XmlImporter importer = new XmlImporter();
    try {
      String importedFilename = importer.doImport(this);
      Toast.makeText(this, getString(R.string.successImport, importedFilename), Toast.LENGTH_LONG).show();
      // After a successful import the screen finishes and restarts with its own intent, so it is
      // rebuilt.
      finish();
      startActivity(getIntent());
    } catch (Exception e) {
      // Any exception, not only IOException, is reported to the user and logged.
      Toast.makeText(this, getString(R.string.errorImport, e.getMessage()), Toast.LENGTH_LONG).show();
      Log.e(TAG, "Error on import: ", e);
    }
  }
    
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Class<? extends Activity> targetActivity = navigationActivities.get(position);
            // Clicking the entry for the current screen starts nothing.
            if (!targetActivity.equals(BaseActivity.this.getClass())) {
                Intent intent = new Intent(BaseActivity.this, targetActivity);
                // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target to
                // the front and closes the screens above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }
            // deselect highlighted item
            drawerList.setItemChecked(position, false);
        }
    }
}
