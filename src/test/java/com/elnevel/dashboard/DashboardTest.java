/*
 * Robolectric tests for the dashboard, the activity menu and the two list adapters the dashboard
 * uses. The first test seeds readings, a check and a medication, then reads row by row what the
 * dashboard shows and follows two of its buttons, found by their text. The second covers empty
 * data, and the third passes rows back in as convertView to check that a reused row shows no
 * leftover values from its earlier item. Row views come from NewEntryTest's list and row helpers.
 */
package com.elnevel.dashboard;

import static com.elnevel.activitymenu.NewEntryTest.list;
import static com.elnevel.activitymenu.NewEntryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.Info;
import com.elnevel.R;
import com.elnevel.activitymenu.ActivityMenu;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.adapters.CheckListAdapter;
import com.elnevel.adapters.DashboardActivityListAdapter;
import com.elnevel.data.ActivityData;
import com.elnevel.data.CheckData;
import com.elnevel.database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search that returns the first TextView whose text matches, in child order, or
	 * null when none does; a missing label then fails on performClick.
	 */
	private static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void dashboardShowsReadingsLastCheckAndMedicines() {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		DBAdapter db = new DBAdapter(context).open();
		db.insertMedication("Inhaler", false, 20, 0, 15, 1, 0, 0, -1, -1, -1, 0);
		db.insertEntry(now - 3 * 86400000L, 400, 1, 1, 1, "");
		db.insertEntry(now - 2 * 86400000L, 310, 1, 1, 1, "");
		db.insertEntry(now - 3600000L, 325, 1, 1, 1, "");
		db.insertCheck(false, 4, now - 86400000L, new ArrayList<Integer>(Arrays.asList(0, 1, 1, 1, 1)));
		db.close();
		// Levels are recomputed from the seeded readings before the dashboard is built.
		ElneVel.SetStaticLevels(context);

		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(now - 3600000L);
		// Row 1 holds the newest entry, an hour old.
		View previous = row(dashboard, 1);
		assertEquals("325 ml/s", text(previous, R.id.vas));
		assertEquals(ElneVel.MakeDateString(last) + "\nToday", text(previous, R.id.date));
		// Row 2 holds the best reading, the 400 from three days back.
		assertEquals("400 ml/s", text(row(dashboard, 2), R.id.vas));
		View average = row(dashboard, 3);
		// Average of 400, 310 and 325 is 1035 / 3 = 345.
		assertEquals("345 ml/s", text(average, R.id.vas));
		assertEquals("Out of 3 entries", text(average, R.id.date));
		View check = row(dashboard, 5);
		assertEquals("4 points", text(check, R.id.label1));
		assertEquals(R.drawable.icon_30x30_normal,
				shadowOf(((android.widget.ImageView) check.findViewById(R.id.icon1)).getDrawable()).getCreatedFromResId());
		// Remaining and total units come from the stock 15 of 20 inserted above.
		assertEquals("Inhaler\n(15 of 20 units left)", text(row(dashboard, 7), R.id.label1));

		byText(dashboard.findViewById(android.R.id.content), context.getString(R.string.new_entry)).performClick();
		// Each click starts an activity; getNextStartedActivity consumes it, so the second check
		// sees only the Info start.
		assertEquals(NewEntry.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		byText(dashboard.findViewById(android.R.id.content), context.getString(R.string.info_terms_of_use)).performClick();
		assertEquals(Info.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screensShowPlaceholdersWithoutData() {
		ElneVel.SetStaticLevels(RuntimeEnvironment.getApplication());
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		// With no readings the trend image is hidden.
		assertEquals(View.GONE, row(dashboard, 1).findViewById(R.id.img_vas).getVisibility());
		assertEquals("-", text(row(dashboard, 5), R.id.label1));
		// With no saved data the list holds 6 items.
		assertEquals(6, list(dashboard).getAdapter().getCount());

		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		assertEquals("You have not saved any entries.", text(row(menu, 0), R.id.list_header_title));
		// Null chart, diary and statistics must be accepted without an exception; the test passes
		// only if none is thrown.
		menu.setChart(null);
		menu.setDairy(null);
		menu.setStatistics(null);
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnItem() {
		Context context = RuntimeEnvironment.getApplication();
		ElneVel.SetStaticLevels(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		CheckListAdapter checks = new CheckListAdapter(context, inflater, new ArrayList<CheckData>(Arrays.asList(
				new CheckData(-1, "-", -1, ""), new CheckData(-1, "01.02.2026", 4, "Last check"),
				new CheckData(-1, "03.02.2026", -1, ""))));
		// The placeholder's row is handed in as convertView for the item with points, so anything
		// the placeholder hid must be shown again.
		View row = checks.getView(1, checks.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon1).getVisibility());
		// Measured at exactly 480 px wide with free height, so a label that is still gone measures
		// 0 high.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertTrue(row.findViewById(R.id.label2).getMeasuredHeight() > 0);
		row = checks.getView(2, row, null);
		assertEquals("03.02.2026", text(row, R.id.label1));
		// The note from the previous item must not remain in the reused row.
		assertEquals("", text(row, R.id.label3));

		DashboardActivityListAdapter readings = new DashboardActivityListAdapter(context, inflater,
				new ArrayList<ActivityData>(Arrays.asList(new ActivityData(1, 325, "01.02.2026\nToday", "Previous entry", false, false),
						new ActivityData(0, -1, "", "Best entry", false, false))));
		// The second reading item has -1, so the reused row must blank the 325 and the date rather
		// than keep them.
		row = readings.getView(1, readings.getView(0, null, null), null);
		assertEquals("", text(row, R.id.vas));
		assertEquals("", text(row, R.id.date));
	}
}
