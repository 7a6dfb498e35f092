/*
 * Walks from the project list menu to the about and buy screens. The about page loads the English
 * asset, reports version 1.0 and offers a pro button and a buy menu item until pro is set. After
 * that the button is gone and the title switches to the pro name. On the buy screen, buying leaves
 * pro off and the screen open. A recorded pro purchase can be consumed exactly once, and the last
 * button closes the screen.
 */
package com.calvino.timecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.util.IabHelper;
import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.TimeControl;

import org.junit.Test;

public class AboutBuyTest extends ScreenTest {

  @Test
  public void aboutShowsPageVersionAndProButtonUntilPro() throws Exception {
    ProjectListActivity list = start(ProjectListActivity.class);
    clickMenu(list, R.id.show_info);
    AboutActivity about = (AboutActivity) follow(list);
    assertEquals("file:///android_asset/about-en.html",
        shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    assertEquals("1.0", about.getVersion());
    View pro = about.findViewById(R.id.buttonPro);
    assertEquals(View.VISIBLE, pro.getVisibility());
    pro.performClick();
    assertTrue(follow(about) instanceof BuyActivity);
    // The buy entry in the list toolbar stays visible while pro is off; after pro is set, a new
    // list hides it.
    assertTrue(buyItem(list).isVisible());

    TimeControl.setProVersion(true);
    // A new AboutActivity is started so that it reads the changed pro flag on creation.
    about = start(AboutActivity.class);
    assertEquals(View.GONE, about.findViewById(R.id.buttonPro).getVisibility());
    assertEquals(about.getString(R.string.app_name_pro), about.getTitle());
    assertFalse(buyItem(start(ProjectListActivity.class)).isVisible());
  }

  @Test
  public void buyEndsUnpaidConsumeReportsAndCancelCloses() throws Exception {
    ProjectListActivity list = start(ProjectListActivity.class);
    clickMenu(list, R.id.buy_pro);
    BuyActivity buy = (BuyActivity) follow(list);
    View buyButton = buy.findViewById(R.id.buy);
    assertTrue(buyButton.isEnabled());
    assertEquals(buy.getString(R.string.billingText), ProjectScreensTest.text(buy, R.id.text));
    buyButton.performClick();
    assertFalse(TimeControl.isProVersion());
    assertFalse(buy.isFinishing());

    // Consume and cancel are reached as children 2 and 3 of the buy button's parent, so reordering
    // that layout breaks this test.
    View consume = ((ViewGroup) buyButton.getParent()).getChildAt(2);
    consume.performClick();
    assertEquals("No purchase to consume", toast());
    // Recording a purchase of the pro SKU makes exactly one consumable purchase: the next consume
    // succeeds, and the one after reports none again.
    IabHelper.recordPurchase(TimeControl.SKU_PRO);
    consume.performClick();
    assertEquals("Consumption OK", toast());
    consume.performClick();
    assertEquals("No purchase to consume", toast());
    ((ViewGroup) buyButton.getParent()).getChildAt(3).performClick();
    assertTrue(buy.isFinishing());
  }

  /**
   * The item is read from the toolbar's menu, where its visibility reflects the pro state at
   * creation.
   */
  private static android.view.MenuItem buyItem(BaseActivity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buy_pro);
  }
}
