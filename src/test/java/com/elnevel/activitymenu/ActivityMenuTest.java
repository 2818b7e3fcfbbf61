/*
 * Seeds the database before each test with two medications, three entries and two takings. It then
 * opens ActivityMenu and checks its list, chart, diary grid and statistics against those rows. The
 * entries lie today at noon, on the 1st of this month at nine (the 2nd when today is the 1st), and
 * forty days back. The list order, the grid cells and the day counts therefore follow from today's
 * date. SetStaticLevels is called only after all rows are in.
 */
package com.elnevel.activitymenu;

import static com.elnevel.activitymenu.NewEntryTest.list;
import static com.elnevel.activitymenu.NewEntryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.database.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ActivityMenuTest {
	/**
	 * Milliseconds in a day, used to place the oldest entry 40 days back.
	 */
	private static final long DAY = 86400000L;
	private Context context;
	private Calendar today, monthDay, old;
	private int todayId;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		today = Calendar.getInstance();
		// A noon time keeps today's date unchanged whatever minute the test runs.
		today.set(Calendar.HOUR_OF_DAY, 12);
		today.set(Calendar.MINUTE, 0);
		monthDay = (Calendar) today.clone();
		// The 1st, or the 2nd when today is the 1st, so this entry never shares today's day but
		// stays in this month.
		monthDay.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		monthDay.set(Calendar.HOUR_OF_DAY, 9);
		old = (Calendar) today.clone();
		old.setTimeInMillis(today.getTimeInMillis() - 40 * DAY);

		DBAdapter db = new DBAdapter(context).open();
		// The returned ids link the takings below to these medications.
		int regular = (int) db.insertMedication("Inhaler", false, 20, 0, 15, 1, 0, 0, -1, -1, -1, 0);
		int rescue = (int) db.insertMedication("Spray", true, 10, 0, 2, 0, 0, 0, -1, -1, -1, 0);
		// Today's reading of 400 is the highest of the three, 100 on monthDay the lowest, and 250
		// in between.
		todayId = (int) db.insertEntry(today.getTimeInMillis(), 400, 1, 3, 2, "");
		// Today's entry takes the second medication and the month entry the first. The list test
		// expects img_R on one row and img_N on the other.
		db.insertTaking(0, 0, 0, 1, todayId, rescue);
		int monthId = (int) db.insertEntry(monthDay.getTimeInMillis(), 100, 3, 1, 1, "");
		db.insertTaking(1, 0, 0, 0, monthId, regular);
		db.insertEntry(old.getTimeInMillis(), 250, 1, 1, 1, "");
		db.close();
		ElneVel.SetStaticLevels(context);
	}

	/**
	 * Each test builds its own activity through the full create, start and resume lifecycle.
	 */
	private ActivityMenu open() {
		return Robolectric.buildActivity(ActivityMenu.class).setup().get();
	}

	@Test
	public void listShowsEntriesNewestFirstAndOpensEntryEdit() {
		ActivityMenu menu = open();
		// The header counts all three entries and gives the oldest one's date.
		assertEquals(String.format("3 entries since %s", ElneVel.MakeDateString(old)),
				((TextView) row(menu, 0).findViewById(R.id.list_header_title)).getText().toString());
		// Only true when today is the 1st: monthDay is then the 2nd, newer than today, and comes
		// first in the newest-first list.
		boolean monthDayFirst = monthDay.after(today);
		View todayRow = row(menu, monthDayFirst ? 2 : 1);
		assertEquals(ElneVel.MakeDateString(today), ((TextView) todayRow.findViewById(R.id.date)).getText().toString());
		assertEquals("400 ml/s", ((TextView) todayRow.findViewById(R.id.vas)).getText().toString());
		assertEquals(View.VISIBLE, todayRow.findViewById(R.id.img_R).getVisibility());
		assertEquals(View.GONE, todayRow.findViewById(R.id.img_N).getVisibility());
		View monthRow = row(menu, monthDayFirst ? 1 : 2);
		assertEquals(View.VISIBLE, monthRow.findViewById(R.id.img_N).getVisibility());
		assertEquals(R.drawable.icon_30x30_down,
				shadowOf(((ImageView) monthRow.findViewById(R.id.img_vas)).getDrawable()).getCreatedFromResId());
		// The entry from forty days back is always the last of the three rows.
		assertEquals(ElneVel.MakeDateString(old), ((TextView) row(menu, 3).findViewById(R.id.date)).getText().toString());

		list(menu).performItemClick(null, monthDayFirst ? 2 : 1, 0);
		Intent edit = shadowOf(menu).getNextStartedActivity();
		assertEquals(EntryEdit.class.getName(), edit.getComponent().getClassName());
		// The extra named position carries the entry's database id, not its row in the list.
		assertEquals(todayId, edit.getIntExtra("position", 0));
	}

	@Test
	public void chartCyclesItsKindsAndScrollsWhenDragged() {
		ActivityMenu menu = open();
		menu.setChart(null);
		// Idling runs the work posted by setChart, so the chart views exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView legend = (ImageView) menu.findViewById(R.id.img_info);
		// Four clicks on next show legends 1, 2 and 3, then 0 again, so the kinds cycle.
		int[] legends = { R.drawable.graph_head_1, R.drawable.graph_head_2, R.drawable.graph_head_3, R.drawable.graph_head_0 };
		for (int expected : legends) {
			menu.findViewById(R.id.next).performClick();
			assertEquals(expected, shadowOf(legend.getDrawable()).getCreatedFromResId());
		}
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		DrawChart chart = null;
		StringBuilder scale = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The exact class check leaves out TextView subclasses such as buttons, so only the
			// scale labels are collected.
			if (layout.getChildAt(i) instanceof DrawChart)
				chart = (DrawChart) layout.getChildAt(i);
			else if (layout.getChildAt(i).getClass() == TextView.class)
				scale.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
		}
		assertEquals("400 320 200 ", scale.toString()); // the best reading, HIGH and LOW
		// The chart is wider than the screen, which is what allows it to scroll.
		assertTrue(chart.getMeasuredWidth() > context.getResources().getDisplayMetrics().widthPixels);
		int before = chart.getScrollX();
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// a drag of 20 px to the left scrolls twice as far; one past the left edge stops at 0
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 100, 0));
		assertEquals(before + 40, chart.getScrollX());
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2000, 100, 0));
		assertEquals(0, chart.getScrollX());
	}

	private static int colour(View cell) {
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	@Test
	public void diaryColoursDaysAndPagesMonths() {
		ActivityMenu menu = open();
		menu.setDairy(null);
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		Calendar cell = Calendar.getInstance();
		int monthCell = -1, todayCell = -1;
		// Scans every cell of the grid. monthCell keeps the first coloured cell with monthDay's
		// number, and todayCell the last coloured cell with today's number.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View view = grid.getAdapter().getView(i, null, grid);
			String day = ((TextView) view).getText().toString();
			if (i == 0) {
				// the grid starts on a Monday: the first cell is the month's first Monday or one before it
				cell.setTime(monthDay.getTime());
				cell.set(Calendar.DAY_OF_MONTH, 1);
				while (cell.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
					cell.add(Calendar.DAY_OF_YEAR, -1);
				assertEquals(String.format("%02d", cell.get(Calendar.DAY_OF_MONTH)), day);
			}
			if (view.getBackground() instanceof ColorDrawable && day.equals(String.format("%02d", monthDay.get(Calendar.DAY_OF_MONTH))) && monthCell < 0)
				monthCell = i;
			if (day.equals(String.format("%02d", today.get(Calendar.DAY_OF_MONTH))) && view.getBackground() instanceof ColorDrawable)
				todayCell = i;
		}
		// The month entry's cell must be DrawChart.BackgroundColorRed and today's cell 0xff777777.
		assertEquals(DrawChart.BackgroundColorRed, colour(grid.getAdapter().getView(monthCell, null, grid)));
		assertEquals(0xff777777, colour(grid.getAdapter().getView(todayCell, null, grid)));

		TextView title = (TextView) menu.findViewById(R.id.nowaDay);
		// Only the month and year of next are used, to build the title expected after paging
		// forward.
		Calendar next = (Calendar) today.clone();
		next.set(Calendar.DAY_OF_MONTH, 5);
		next.add(Calendar.MONTH, 1);
		menu.findViewById(R.id.right).performClick();
		assertEquals(String.format("%s %d", String.format(Locale.getDefault(), "%tB", next), next.get(Calendar.YEAR)), title.getText().toString());
		// the first cell of next month's grid belongs to this month (or is its 1st): a tap there pages back
		View first = grid.getAdapter().getView(0, null, grid);
		if (first.isClickable()) {
			first.performClick();
			assertEquals(String.format("%s %d", String.format(Locale.getDefault(), "%tB", today), today.get(Calendar.YEAR)), title.getText().toString());
		}
		// After left the title must no longer name next month, whether or not the cell tap has
		// already paged back.
		menu.findViewById(R.id.left).performClick();
		assertNotEquals(String.format("%s %d", String.format(Locale.getDefault(), "%tB", next), next.get(Calendar.YEAR)), title.getText().toString());
	}

	@Test
	public void statisticsShowBestWorstAverageAndDays() {
		ActivityMenu menu = open();
		menu.setStatistics(null);
		LinearLayout rows = (LinearLayout) ((ViewGroup) ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(1)).getChildAt(0);
		String[] values = new String[6];
		for (int i = 0; i < 6; i++)
			values[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.settings_value)).getText().toString();
		assertEquals("400 ml/s", values[0]);
		assertEquals("100 ml/s", values[1]);
		// The third value is the average: (400 + 100 + 250) / 3 = 250.
		assertEquals("250 ml/s", values[2]);
		// The best value shows the up icon, the worst the down icon, and the average none.
		assertEquals(R.drawable.icon_30x30_up,
				shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.settings_img)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_30x30_down,
				shadowOf(((ImageView) rows.getChildAt(1).findViewById(R.id.settings_img)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.settings_img).getVisibility());
		// Three entries over forty days, 3 / 40 = 0.075, formatted with one decimal in the default
		// locale.
		assertEquals(String.format("%.1f entries a day", 3 / 40f), values[3]);
		assertEquals("1 day out of 40", values[4]);
		assertEquals("1 day out of 40", values[5]);
	}
}
