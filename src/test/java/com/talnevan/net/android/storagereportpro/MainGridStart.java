/*
 * Nothing is asserted: each cell prints as its 1-based number and label, with " [icon]" added when
 * getIcon4label finds an icon for that label.
 */
package com.talnevan.net.android.storagereportpro;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric: launches MainGrid and prints its grid, cell by cell. Run by name only. */
@RunWith(RobolectricTestRunner.class)
public class MainGridStart
{
	@Test
	public void start()
	{
		MainGrid main = Robolectric.buildActivity(MainGrid.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.myGrid);
		// Labels are read from the adapter as strings, the same text getIcon4label is given.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println((i + 1) + ". " + grid.getAdapter().getItem(i) + (main.getIcon4label((String) grid.getAdapter().getItem(i)) != null ? " [icon]" : ""));
	}
}
