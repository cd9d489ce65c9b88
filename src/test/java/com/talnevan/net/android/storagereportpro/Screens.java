/*
 * Helpers that build activities through Robolectric's full setup, click grid cells and list rows
 * by position, and drain the main looper so that work posted from background threads runs before a
 * check.
 */
package com.talnevan.net.android.storagereportpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Test helper: starts screens the way the app joins them and waits for their background work. */
class Screens
{
	static MainGrid grid()
	{
		return Robolectric.buildActivity(MainGrid.class).setup().get();
	}

	/** Taps the grid cell with the given label and returns the intent it started. */
	static Intent tapCell(MainGrid main, int labelId)
	{
		GridView grid = (GridView) main.findViewById(R.id.myGrid);
		// The cell is found by its label text in ListItems, so callers do not depend on the grid's
		// order.
		int position = main.ListItems.indexOf(main.getString(labelId));
		click(grid, position);
		return shadowOf(main).getNextStartedActivity();
	}

	static void click(AdapterView<?> list, int position)
	{
		// The adapter's view for the row is passed so the listener gets a real view; the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background threads post their results. */
	static void await(Callable<Boolean> condition) throws Exception
	{
		// Polls for up to 10 seconds, idling the looper on each pass and sleeping 20 ms between
		// tries, then fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
