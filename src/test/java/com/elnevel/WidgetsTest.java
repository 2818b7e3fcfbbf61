/*
 * Drives a NumericWheel with synthetic touch events and a SectionListAdapter built from two
 * ArrayAdapter sections. The wheel test checks taps, drags and clamping at both ends. The adapter
 * test checks header positions, disabled headers, offset view types, header views and replacing a
 * section by its caption.
 */
package com.elnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnevel.adapters.SectionListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds each event at x 10 and dispatches it through dispatchTouchEvent, so the view's own
	 * onTouchEvent handles it.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void wheelStepsByOneWithinItsRange() {
		NumericWheel wheel = new NumericWheel(context, null);
		// A height of 90 gives rows of 30, so taps count as above the middle below y 30 and below
		// it above y 60.
		wheel.layout(0, 0, 60, 90); // three rows of 30
		wheel.setInterval(15);
		// min stays 0, so positions run from 0 to 3 and values from 0 to 45 in steps of 15.
		wheel.setMaxValue(3);
		wheel.setValue(1);
		touch(wheel, MotionEvent.ACTION_DOWN, 80);
		// 80 is beyond 60, so position 1 becomes 2 and getValue returns 2 × 15 = 30.
		touch(wheel, MotionEvent.ACTION_UP, 80); // a tap below the middle
		assertEquals(30, wheel.getValue());
		touch(wheel, MotionEvent.ACTION_DOWN, 10);
		touch(wheel, MotionEvent.ACTION_UP, 10); // a tap above it
		assertEquals(15, wheel.getValue());
		touch(wheel, MotionEvent.ACTION_DOWN, 85);
		// From 85 to 20 is 65 px, two whole rows of 30, so position goes from 1 to 3. The drag
		// flag then makes ACTION_UP do nothing.
		touch(wheel, MotionEvent.ACTION_MOVE, 20); // a drag up by two rows
		touch(wheel, MotionEvent.ACTION_UP, 20);
		assertEquals(45, wheel.getValue());
		touch(wheel, MotionEvent.ACTION_DOWN, 80);
		touch(wheel, MotionEvent.ACTION_UP, 80);
		assertEquals(45, wheel.getValue()); // stays at the maximum
		// Clamped up to min, position 0.
		wheel.setValue(-4);
		assertEquals(0, wheel.getValue());
	}

	@Test
	public void sectionsHaveHeadersOffsetTypesAndReplaceByCaption() {
		SectionListAdapter adapter = new SectionListAdapter(context);
		adapter.addSection("", new ArrayAdapter<String>(context, R.layout.list_tab_two_textviews, R.id.label1, Arrays.asList("a", "b")));
		adapter.addSection("Notes", new ArrayAdapter<String>(context, R.layout.list_tab_two_textviews, R.id.label1, Arrays.asList("c")));
		// Each section adds one header row: (2 + 1) + (1 + 1) = 5.
		assertEquals(5, adapter.getCount());
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		assertEquals("b", adapter.getItem(2));
		assertEquals("Notes", adapter.getItem(3));
		// One header type plus one type from each ArrayAdapter.
		assertEquals(3, adapter.getViewTypeCount());
		// The first section's types start at 1. The second section adds its base of 1 + 1 = 2 to
		// its own type 0.
		assertEquals(1, adapter.getItemViewType(1));
		assertEquals(2, adapter.getItemViewType(4));
		assertEquals("Notes", ((TextView) adapter.getView(3, null, null).findViewById(R.id.list_header_title)).getText().toString());

		// "Notes" already exists, so its adapter is replaced: (2 + 1) + (2 + 1) = 6, and position
		// 5 is row 1 of that section.
		adapter.addSection("Notes", new ArrayAdapter<String>(context, R.layout.list_tab_two_textviews, R.id.label1, Arrays.asList("d", "e")));
		assertEquals(6, adapter.getCount());
		assertEquals("e", adapter.getItem(5));
	}
}
