/*
 * Walks a first launch from the splash to the menu, then to the welcome screen and on to the
 * new-medication form. It then checks that a later menu launch starts nothing. A second test
 * presses Back on the splash and expects no menu. Waiting is done by joining mSplashThread, since
 * that thread, not the test, starts the next screen.
 */
package com.elnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.elnevel.options.tabs.NewMedication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMenuAndFirstLaunchOffersMedicines() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The touch is dispatched straight to onTouchEvent. join then waits up to five seconds for
		// the splash thread, so its intent is recorded before it is read.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		splash.mSplashThread.join(5000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ElneVel.class.getName(), next.getComponent().getClassName());

		// The menu is built with the splash's intent. On this first launch it starts
		// FirstEntryScreen.
		ElneVel menu = Robolectric.buildActivity(ElneVel.class, next).setup().get();
		Intent first = shadowOf(menu).getNextStartedActivity();
		assertEquals(FirstEntryScreen.class.getName(), first.getComponent().getClassName());

		FirstEntryScreen welcome = Robolectric.buildActivity(FirstEntryScreen.class, first).setup().get();
		welcome.findViewById(R.id.add_medicine_now).performClick();
		Intent medicine = shadowOf(welcome).getNextStartedActivity();
		assertEquals(NewMedication.class.getName(), medicine.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so a missing extra fails this check rather than passing
		// as -1.
		assertEquals(-1, medicine.getIntExtra("position", 0));
		System.out.println("Landed on: " + next.getComponent().getShortClassName() + " -> "
				+ first.getComponent().getShortClassName() + " -> " + medicine.getComponent().getShortClassName());
		// The form is built from the recorded intent. Then a fresh welcome screen checks that the
		// later button closes it.
		Robolectric.buildActivity(NewMedication.class, medicine).setup();
		FirstEntryScreen later = Robolectric.buildActivity(FirstEntryScreen.class).setup().get();
		later.findViewById(R.id.add_medicine_later).performClick();
		assertTrue(later.isFinishing());

		ElneVel secondLaunch = Robolectric.buildActivity(ElneVel.class).setup().get();
		// Idling the main looper runs any posted work, so a start that was posted would be seen
		// before the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(secondLaunch).getNextStartedActivity());
	}

	@Test
	public void backOnTheSplashOpensNoMenu() throws Exception {
		// Back comes right after onCreate, well inside the splash thread's two seconds.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		// Back is pressed before the thread finishes. The join then lets the thread run out, and
		// no intent may have been recorded.
		splash.onBackPressed();
		splash.mSplashThread.join(5000);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
