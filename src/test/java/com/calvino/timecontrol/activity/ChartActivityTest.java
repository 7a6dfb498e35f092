/*
 * Drives each chart page of ChartActivity through its pager and reads the chart's dataset back
 * with reflection. The page helper stores the current fragment in a field, and select then uses
 * that field, so it must come after page. Each chart view is laid out at a fixed 1080 x 1500 so
 * that the synthetic taps, drags and pinches hit known points. The assertions trace worked minute
 * totals through the pies, the target and actual month and week bars, the cumulated balance and
 * the daily deviation.
 */
package com.calvino.timecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.util.DateHelper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChartActivityTest extends ScreenTest {

  private ChartActivity charts;
  private Fragment fragment;

  @Test
  public void emptyDatabaseOpensEveryPage() {
    charts = start(ChartActivity.class);
    ViewPager pager = charts.findViewById(R.id.pager);
    // The empty database still yields six pages, each of which has to draw and take a tap and a
    // drag without data.
    assertEquals(6, pager.getAdapter().getCount());
    assertEquals(charts.getString(R.string.timeDeviationChart), pager.getAdapter().getPageTitle(5));
    for (int i = 0; i < 6; i++) {
      GraphicalView view = page(i);
      tap(view, 540, 750);
      drag(view, 200, 800);
    }
  }

  @Test
  public void piesShowSharesPerMonthAndMergeSmallOnes() {
    int a = project("A", 0), b = project("B", 0), s1 = project("S1", 0), s2 = project("S2", 0);
    int x = activity("X", 0), y = activity("Y", 0);
    time("2024-03-04", "08:00", "09:30", a, x);
    time("2024-03-05", "08:00", "08:30", b, x);
    time("2024-01-08", "08:00", "18:00", a, x);
    time("2024-01-09", "08:00", "08:05", s1, x);
    time("2024-01-10", "08:00", "08:05", s2, y);
    charts = start(ChartActivity.class);

    // Over all months A has 90 + 600 = 690 of 730 minutes (0.9452) and B has 30 (0.0411). The two
    // 5-minute slices S1 and S2 are merged into Other: 10 / 730 = 0.0137.
    assertEquals("{A=0.9452, B=0.0411, Other=0.0137}", pie(page(0)).toString());
    Spinner months = fragment.getView().findViewById(R.id.spinner1);
    assertEquals("All months", WidgetBinder.getSelectedItemText(months));
    // Month entry 1 holds only the March times: A 90 and B 30 of 120 minutes.
    assertEquals("{A=0.75, B=0.25}", pie(select(R.id.spinner1, 1)).toString());
    // Month entry 2 holds January: A 600 of 610 minutes, plus S1 and S2 merged into Other as 10 /
    // 610.
    assertEquals("{A=0.9836, Other=0.0164}", pie(select(R.id.spinner1, 2)).toString());
    page(1);
    // On the activity pie, January splits into X 605 and Y 5 of 610 minutes; Y stays its own
    // slice.
    assertEquals("{X=0.9918, Y=0.0082}", pie(select(R.id.spinner1, 2)).toString());
  }

  @Test
  public void tapHighlightsASliceAndShowsItsShare() {
    int a = project("A", 0), b = project("B", 0);
    time("2024-03-04", "08:00", "09:30", a, null);
    time("2024-03-05", "08:00", "08:30", b, null);
    charts = start(ChartActivity.class);
    GraphicalView view = page(0);
    DefaultRenderer renderer = view.getChart().getRenderer();
    float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;

    // The tap positions assume the pie is centred in the 1080 x 1500 view: up and right hits B,
    // and straight down hits A.
    tap(view, cx + 150, cy - 150);
    assertEquals("B (25.0 %)", renderer.getChartTitle());
    assertTrue(renderer.getSeriesRendererAt(1).isHighlighted());
    tap(view, cx, cy + 150);
    assertEquals("A (75.0 %)", renderer.getChartTitle());
    assertFalse(renderer.getSeriesRendererAt(1).isHighlighted());
    // A tap beside the pie changes nothing.
    tap(view, 5, 5);
    assertEquals("A (75.0 %)", renderer.getChartTitle());
    tap(view, cx, cy + 150);
    // Tapping the highlighted slice a second time clears the title and the highlight.
    assertEquals("", renderer.getChartTitle());
    assertFalse(renderer.getSeriesRendererAt(0).isHighlighted());
  }

  @Test
  public void monthBarsCompareTargetAndActualUnderTheFilters() {
    int p1 = project("P1", 480), p2 = project("P2", 300);
    int x = activity("X", 0), y = activity("Y", 0);
    time("2024-03-04", "08:00", "12:00", p1, x);
    time("2024-03-05", "08:00", "12:00", p1, x);
    time("2024-05-06", "08:00", "09:00", p2, y);
    ActivityController<ChartActivity> controller = Robolectric.buildActivity(ChartActivity.class).setup();
    charts = controller.get();
    // P1 works 240 minutes on each of two March days against a target of 480 a day, giving actual
    // 480 and target 960. May has 60 against 300. The /3 counts March to May, with April present
    // but zero.
    assertEquals("{Actual/3={2024-03-01=480, 2024-05-01=60}, Target/3={2024-03-01=960, 2024-05-01=300}}",
        series(page(2)).toString());
    assertEquals("{Actual/1={2024-05-01=60}, Target/1={2024-05-01=300}}",
        series(select(R.id.spinner1, 2)).toString());
    // This second filter leaves no points at all, so both series are empty.
    assertEquals("{Actual/0={}, Target/0={}}", series(select(R.id.spinner2, 1)).toString());
    select(R.id.spinner2, 0);
    // After recreation the first filter's selection is kept, so the page opens on the single May
    // point.
    charts = controller.recreate().get();
    idle();
    assertEquals("{Actual/1={2024-05-01=60}, Target/1={2024-05-01=300}}", series(page(2)).toString());
  }

  @Test
  public void weekBarsFollowThePanAcrossTheYear() {
    int p = project("P", 480);
    time("2023-12-27", "08:00", "09:00", p, null);
    time("2024-01-03", "08:00", "09:30", p, null);
    time("2024-01-04", "08:00", "08:30", p, null);
    time("2024-01-05", "08:00", "08:45", project("Q", 0), null);
    charts = start(ChartActivity.class);
    // The week of 2023-12-25 has 60 minutes. The week of 2024-01-01 has 90 + 30 from P plus 45
    // from Q, which makes 165.
    assertEquals("{Actual/2={2023-12-25=60, 2024-01-01=165}}", series(page(3)).toString());
    GraphicalView view = select(R.id.spinner1, 1);
    // Filtering to P drops Q's 45 minutes and leaves 120.
    assertEquals("{Actual/2={2023-12-25=60, 2024-01-01=120}}", series(view).toString());
    XYChart chart = (XYChart) view.getChart();
    assertEquals("2024", chart.getRenderer().getXTitle());
    // Dragging right pans back to the weeks of 2023, and the axis title follows the year in view.
    drag(view, 100, 900);
    assertEquals("2023", chart.getRenderer().getXTitle());
  }

  @Test
  public void balanceBarsCumulateAndDeviationAveragesWorkedDays() {
    int p = project("P", 480), free = project("Free", 0);
    time("2024-03-04", "08:00", "18:00", p, null);
    time("2024-03-06", "08:00", "09:00", free, null);
    time("2024-05-06", "08:00", "15:00", p, null);
    charts = start(ChartActivity.class);
    // March has 600 - 480 = 120 and May 420 - 480 = -60; the Free entry does not change the March
    // balance. The cumulated series carries 120 through April and reaches 120 - 60 = 60 in May.
    assertEquals("{Cumulated/3={2024-03-01=120, 2024-04-01=120, 2024-05-01=60},"
        + " Monthly/3={2024-03-01=120, 2024-05-01=-60}}", series(page(4)).toString());
    // Deviation spans the 64 days from 2024-03-04 to 2024-05-06 inclusive. Average is (120 - 60) /
    // 2 = 30, taken over the two worked days only.
    assertEquals("{Average/2={2024-03-04=30, 2024-05-06=30}, Deviation/64={2024-03-04=120, 2024-05-06=-60}}",
        series(page(5)).toString());
  }

  @Test
  public void pinchOnTheDeviationChartNarrowsTheDateLabels() {
    int p = project("P", 480);
    time("2024-03-04", "08:00", "18:00", p, null);
    time("2024-05-06", "08:00", "15:00", p, null);
    charts = start(ChartActivity.class);
    GraphicalView view = page(5);
    Map<Double, String> labels = ((XYChart) view.getChart()).getRenderer().getXTextLabels();
    int before = labels.size();
    double step = labelStep(labels);
    pinch(view, 100, 400);
    // Spreading the fingers zooms in, so more labels fit and their spacing shrinks.
    assertTrue(labels.size() > before);
    assertTrue(labelStep(labels) < step);
  }

  private GraphicalView page(int index) {
    ViewPager pager = charts.findViewById(R.id.pager);
    pager.setCurrentItem(index);
    idle();
    // instantiateItem returns the fragment the adapter already holds for that position, and it is
    // kept for select.
    fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, index);
    return chartView();
  }

  private GraphicalView chartView() {
    // The view is searched for again on each call, so the view returned after a spinner change is
    // the one currently shown.
    GraphicalView view = find(fragment.getView());
    assertNotNull(view);
    // A fixed size and one draw give the chart real geometry before any touch event or dataset
    // read.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 1080, 1500);
    view.draw(new Canvas(Bitmap.createBitmap(1080, 1500, Bitmap.Config.ARGB_8888)));
    return view;
  }

  private static GraphicalView find(View view) {
    // This is a depth-first search that returns the first chart view found, or null.
    if (view instanceof GraphicalView) {
      return (GraphicalView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        GraphicalView found = find(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private GraphicalView select(int spinnerId, int position) {
    ((Spinner) fragment.getView().findViewById(spinnerId)).setSelection(position);
    // Letting queued work run lets the spinner's selection reach the chart before the view is
    // read.
    idle();
    return chartView();
  }

  private static Map<String, Double> pie(GraphicalView view) {
    CategorySeries dataset = (CategorySeries) field(view.getChart(), "dataset");
    Map<String, Double> result = new TreeMap<>();
    for (int i = 0; i < dataset.getItemCount(); i++) {
      // Shares are rounded to four decimals, and the TreeMap orders them by name so that toString
      // is stable.
      result.put(dataset.getCategory(i), Math.round(dataset.getValue(i) * 1e4) / 1e4);
    }
    return result;
  }

  /** Each series as title/point count={yyyy-MM-dd=y} of its non-zero points. */
  private static Map<String, Map<String, Integer>> series(GraphicalView view) {
    XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) field(view.getChart(), "dataset");
    Map<String, Map<String, Integer>> result = new TreeMap<>();
    for (int i = 0; i < dataset.getSeriesCount(); i++) {
      XYSeries s = dataset.getSeriesAt(i);
      Map<String, Integer> points = new TreeMap<>();
      for (int k = 0; k < s.getItemCount(); k++) {
        // Zero points are left out of the map but still counted in the title's point count.
        if (s.getY(k) != 0) {
          points.put(DateHelper.getDateFormatted(new Date((long) s.getX(k)), "yyyy-MM-dd"),
              (int) s.getY(k));
        }
      }
      result.put(s.getTitle() + "/" + s.getItemCount(), points);
    }
    return result;
  }

  private static Object field(Object owner, String name) {
    // The field may be declared in a superclass of the chart's class, so the search walks up to
    // Object.
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      } catch (NoSuchFieldException e) {
        // look further up
      } catch (IllegalAccessException e) {
        // A found but unreadable field fails the test instead of falling through to the next
        // class.
        throw new AssertionError(e);
      }
    }
    throw new AssertionError(name);
  }

  private static void tap(View view, float x, float y) {
    touch(view, MotionEvent.ACTION_DOWN, x, y);
    touch(view, MotionEvent.ACTION_UP, x, y);
    idle();
  }

  private static void drag(View view, float fromX, float toX) {
    touch(view, MotionEvent.ACTION_DOWN, fromX, 300);
    // A midpoint move between the down and up events makes the gesture register as a drag, all
    // along y 300.
    touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300);
    touch(view, MotionEvent.ACTION_MOVE, toX, 300);
    touch(view, MotionEvent.ACTION_UP, toX, 300);
    idle();
  }

  private static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  private static double labelStep(Map<Double, String> labels) {
    Double[] x = new TreeMap<>(labels).keySet().toArray(new Double[0]);
    // This needs at least two labels; it returns the x distance between the two smallest keys.
    return x[1] - x[0];
  }

  /** Two fingers around x 540 move apart from a distance of 2 * from to 2 * to. */
  private static void pinch(View view, float from, float to) {
    touch(view, MotionEvent.ACTION_DOWN, 540 - from, 300);
    // Shifting 1 into the pointer-index bits marks the second finger as the one going down or up.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    touch(view, MotionEvent.ACTION_POINTER_DOWN | second, from);
    touch(view, MotionEvent.ACTION_MOVE, to);
    touch(view, MotionEvent.ACTION_POINTER_UP | second, to);
    touch(view, MotionEvent.ACTION_UP, 540 - to, 300);
    idle();
  }

  private static void touch(View view, int action, float half) {
    MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(),
        new MotionEvent.PointerProperties()};
    // The two pointers get ids 0 and 1, so that down, move and up events refer to the same
    // fingers.
    properties[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(),
        new MotionEvent.PointerCoords()};
    coords[0].x = 540 - half;
    coords[1].x = 540 + half;
    coords[0].y = coords[1].y = 300;
    long now = SystemClock.uptimeMillis();
    // Each event carries both pointers, placed at 540 minus and plus half, on y 300.
    MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }
}
