package com.elnevel.dashboard;

import static com.elnevel.activitymenu.NewEntryTest.list;
import static com.elnevel.activitymenu.NewEntryTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.Info;
import com.elnevel.R;
import com.elnevel.activitymenu.ActivityMenu;
import com.elnevel.activitymenu.NewEntry;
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
		ElneVel.SetStaticLevels(context);

		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(now - 3600000L);
		View previous = row(dashboard, 1);
		assertEquals("325 ml/s", text(previous, R.id.vas));
		assertEquals(ElneVel.MakeDateString(last) + "\nToday", text(previous, R.id.date));
		assertEquals("400 ml/s", text(row(dashboard, 2), R.id.vas));
		View average = row(dashboard, 3);
		assertEquals("345 ml/s", text(average, R.id.vas));
		assertEquals("Out of 3 entries", text(average, R.id.date));
		View check = row(dashboard, 5);
		assertEquals("4 points", text(check, R.id.label1));
		assertEquals(R.drawable.icon_30x30_normal,
				shadowOf(((android.widget.ImageView) check.findViewById(R.id.icon1)).getDrawable()).getCreatedFromResId());
		assertEquals("Inhaler\n(15 of 20 units left)", text(row(dashboard, 7), R.id.label1));

		byText(dashboard.findViewById(android.R.id.content), context.getString(R.string.new_entry)).performClick();
		assertEquals(NewEntry.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		byText(dashboard.findViewById(android.R.id.content), context.getString(R.string.info_terms_of_use)).performClick();
		assertEquals(Info.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screensShowPlaceholdersWithoutData() {
		ElneVel.SetStaticLevels(RuntimeEnvironment.getApplication());
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		assertEquals(View.GONE, row(dashboard, 1).findViewById(R.id.img_vas).getVisibility());
		assertEquals("-", text(row(dashboard, 5), R.id.label1));
		assertEquals(6, list(dashboard).getAdapter().getCount());

		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		assertEquals("You have not saved any entries.", text(row(menu, 0), R.id.list_header_title));
		menu.setChart(null);
		menu.setDairy(null);
		menu.setStatistics(null);
	}
}
