/*
 * Robolectric tests of the menu activity ElneVel and of what the app does at launch. They cover:
 * each dashboard button and both click handlers start the expected screen; the stored
 * welcome_screen value picks the screen opened at launch; the Info disclaimer is underlined and
 * opens the terms page in a dialog; and the application's onCreate copies old preference files
 * into AsthmaPreferences and empties them. started() takes one recorded intent per call, so the
 * assertions follow the order of the clicks.
 */
package com.elnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnevel.activitymenu.ActivityMenu;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.check.Check;
import com.elnevel.check.NewCheck;
import com.elnevel.dashboard.Dashboard;
import com.elnevel.options.Options;
import com.elnevel.preferences.AsthmaPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * commit writes synchronously, so the value is in place before the next activity is built.
	 */
	private static void setStartScreen(int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("start_delete", Context.MODE_PRIVATE)
				.edit().putInt("welcome_screen", value).commit();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next started
	 * screen, or null when none is left.
	 */
	private static String started(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		// With -1 the launch starts nothing, so the queue holds only the intents from the button
		// clicks.
		setStartScreen(-1);
		ElneVel menu = Robolectric.buildActivity(ElneVel.class).setup().get();
		int[] buttons = { R.id.dashboard_dashboard, R.id.dashboard_new_entry, R.id.dashboard_check,
				R.id.dashboard_new_check, R.id.dashboard_activity, R.id.dashboard_options };
		Class<?>[] screens = { Dashboard.class, NewEntry.class, Check.class, NewCheck.class, ActivityMenu.class, Options.class };
		// buttons and screens are paired by index: the i-th click must start the i-th screen.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(menu));
		}
		// The handlers are called directly with a null View.
		menu.onClickNewEntry(null);
		assertEquals(NewEntry.class.getName(), started(menu));
		menu.onClickInfo(null);
		assertEquals(Info.class.getName(), started(menu));
	}

	@Test
	public void storedStartScreenOpensAtLaunch() {
		// Indexed by the stored value, so 0 opens FirstEntryScreen and 5 opens NewEntry.
		Class<?>[] screens = { FirstEntryScreen.class, Dashboard.class, ActivityMenu.class, Check.class, NewCheck.class, NewEntry.class };
		for (int value = 0; value <= 5; value++) {
			setStartScreen(value);
			assertEquals(screens[value].getName(), started(Robolectric.buildActivity(ElneVel.class).setup().get()));
		}
		setStartScreen(-1);
		assertNull(started(Robolectric.buildActivity(ElneVel.class).setup().get()));
	}

	@Test
	public void infoUnderlinesDisclaimerAndOpensTermsOfUse() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		TextView disclaimer = (TextView) info.findViewById(R.id.disclaimer);
		Spanned text = (Spanned) disclaimer.getText();
		assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
		disclaimer.performClick();
		// The click shows a dialog, and its WebView must have loaded the bundled asset.
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_of_use_webview);
		assertEquals("file:///android_asset/terms_of_use.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void oldSettingsAreImportedAndEmptied() {
		Context context = RuntimeEnvironment.getApplication();
		// The old values are spread over two legacy preference files, PERSONAL_DATA_TAG and
		// PICK_FLOW_TAG.
		context.getSharedPreferences(ElneVel.PERSONAL_DATA_TAG, Context.MODE_PRIVATE).edit()
				.putString(context.getString(R.string.first_name), "Anna")
				.putString(context.getString(R.string.surname), "Berg")
				.putLong(context.getString(R.string.birth_date), 315532800000L)
				.putBoolean(ElneVel.EXERCISES_TAG, false)
				.putBoolean(ElneVel.CIGARETTES_TAG, false).commit();
		context.getSharedPreferences(ElneVel.PICK_FLOW_TAG, Context.MODE_PRIVATE).edit()
				.putBoolean(ElneVel.UNITS_TAG, true).commit();

		// The application was created before the test wrote these values, so onCreate is run again
		// by hand to import them.
		RuntimeEnvironment.getApplication().onCreate();

		AsthmaPreferences prefs = new AsthmaPreferences(context);
		assertEquals("Anna", prefs.getFirstName());
		assertEquals("Berg", prefs.getSurname());
		assertEquals(315532800000L, prefs.getBirthDate().getTime());
		assertEquals(false, prefs.getExerciseTracking());
		assertEquals(false, prefs.getSmokingTracking());
		// A stored true for UNITS_TAG comes back as L_PER_MINUTE.
		assertEquals(AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE, prefs.getPeakFlowUnit());
		// Both legacy files must be left empty after the import.
		assertTrue(context.getSharedPreferences(ElneVel.PERSONAL_DATA_TAG, Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(context.getSharedPreferences(ElneVel.PICK_FLOW_TAG, Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
