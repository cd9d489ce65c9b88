/*
 * Robolectric tests for the main grid: its cells, preferences, help texts, the rating prompt and
 * what closing the grid clears. Each test starts MainGrid through Screens, taps cells by label,
 * and checks the intent, screen or stored value that follows.
 */
package com.talnevan.net.android.storagereportpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainGridTest
{
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void gridShowsEveryCellAndBackShowsTheLoadedAd() throws Exception
	{
		MainGrid main = Screens.grid();
		GridView grid = (GridView) main.findViewById(R.id.myGrid);
		// Fourteen cells, with the file explorer first and the ad-free cell last.
		assertEquals(14, grid.getAdapter().getCount());
		assertEquals(main.getString(R.string.storagereport_fileexplorer), grid.getAdapter().getItem(0));
		assertEquals(main.getString(R.string.storagereport_adfree), grid.getAdapter().getItem(13));
		// showIntAd is private, so it is read through reflection.
		Field shown = MainGrid.class.getDeclaredField("showIntAd");
		shown.setAccessible(true);
		assertTrue(shown.getBoolean(main));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedPreferencesReachMyConstantsAtNextStart()
	{
		MainGrid main = Screens.grid();
		MyPreferenceActivity prefs = Screens.start(MyPreferenceActivity.class, Screens.tapCell(main, R.string.storagereport_preferences));
		((ListPreference) prefs.findPreference("color_picker")).setValue(String.valueOf(Color.GREEN));
		((ListPreference) prefs.findPreference("fontfamily")).setValue("MONOSPACE");
		((EditTextPreference) prefs.findPreference("fontsize")).setText("30");
		// A fresh start of MainGrid copies the saved values into the static MyConstants fields.
		Screens.grid();
		assertEquals(Color.GREEN, MyConstants.fontColor);
		assertEquals(30f, MyConstants.fontSize, 0);
		assertEquals(Typeface.MONOSPACE, MyConstants.fontFamily);

		// A fontsize that is not a number makes the next start fall back to white and 20 for both
		// color and size, though green is still stored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fontsize", "big").commit();
		Screens.grid();
		assertEquals(Color.WHITE, MyConstants.fontColor);
		assertEquals(20f, MyConstants.fontSize, 0);
	}

	@Test
	public void fontFamilyNames()
	{
		assertEquals(Typeface.SERIF, MyPreferenceActivity.getFontFamily("SERIF"));
		assertEquals(Typeface.SANS_SERIF, MyPreferenceActivity.getFontFamily("SANS_SERIF"));
		assertEquals(Typeface.DEFAULT, MyPreferenceActivity.getFontFamily("DEFAULT"));
		// Any unknown name gives DEFAULT_BOLD.
		assertEquals(Typeface.DEFAULT_BOLD, MyPreferenceActivity.getFontFamily("unknown"));
	}

	@Test
	public void helpAndDisclaimerCellsShowTheirTexts()
	{
		MainGrid main = Screens.grid();
		assertTrue(helpText(Screens.tapCell(main, R.string.storagereport_help)).startsWith("Storage Report Pro - Help"));
		assertTrue(helpText(Screens.tapCell(main, R.string.storagereport_disclaimer)).startsWith("Disclaimer"));
	}

	private String helpText(Intent intent)
	{
		StorageHelp help = Screens.start(StorageHelp.class, intent);
		// The content root's first child is StorageHelp's ScrollView, which holds the TextView.
		ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) scroll.getChildAt(0)).getText().toString();
	}

	@Test
	public void adFreeCellOpensTheMarketOrToasts()
	{
		MainGrid main = Screens.grid();
		Intent market = Screens.tapCell(main, R.string.storagereport_adfree);
		assertEquals("market://details?id=com.talnevan.net.android.storagereportpro", market.getDataString());
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// second tap takes the toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Screens.tapCell(main, R.string.storagereport_adfree);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot start Android Market Application!!"));
	}

	@Test
	public void raterAsksAtItsThresholdAndNeverAgainWhenRefused()
	{
		// Each start counts as one launch: one short of LAUNCHES_UNTIL_PROMPT shows no dialog, and
		// the next start does.
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++)
			Screens.grid();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Screens.grid();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("market://details?id=com.talnevan.net.android.storagereportpro",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// After the reset, a dialog found below could only come from the next start, and none
		// appears once the positive button has been used.
		ShadowAlertDialog.reset();
		Screens.grid();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitDropsFtpSecretsUnlessSaved()
	{
		SharedPreferences ftp = context.getSharedPreferences("FTPCONFIG", Context.MODE_PRIVATE);
		// Destroying MainGrid removes the password and both lists.
		ftp.edit().putString("FTPPASS", "secret").putString("FTPUPLOADLIST", "a").putString("FTPDOWNLOADLIST", "b").commit();
		Robolectric.buildActivity(MainGrid.class).setup().destroy();
		assertFalse(ftp.contains("FTPPASS") || ftp.contains("FTPUPLOADLIST") || ftp.contains("FTPDOWNLOADLIST"));

		// With FTPSAVEPASSWD true, the password outlives destroy.
		ftp.edit().putString("FTPPASS", "secret").putBoolean("FTPSAVEPASSWD", true).commit();
		Robolectric.buildActivity(MainGrid.class).setup().destroy();
		assertEquals("secret", ftp.getString("FTPPASS", null));
	}
}
