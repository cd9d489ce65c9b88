/*
 * Builds its preference screen in code with three entries, each bound to a key by add() before it
 * joins the screen. getFontFamily turns the stored family string back into a Typeface.
 */
package com.talnevan.net.android.storagereportpro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;

/**
 * Font colour (an int under color_picker), size (a string under fontsize) and family (fontfamily).
 * MainGrid reads them at its next start.
 */
public class MyPreferenceActivity extends PreferenceActivity
{
	/**
	 * COLOR_NAMES and COLORS are parallel arrays, so index i of each must describe the same
	 * colour.
	 */
	static final String[] COLOR_NAMES = {"White", "Black", "Yellow", "Green", "Cyan"};
	static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.YELLOW, Color.GREEN, Color.CYAN};
	static final String[] FAMILIES = {"DEFAULT", "DEFAULT_BOLD", "MONOSPACE", "SANS_SERIF", "SERIF"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		// The list keeps the colour as an int, as MainGrid reads it.
		ListPreference color = new ListPreference(this) {
			@Override
			protected boolean persistString(String value) {
				// Entry values are String.valueOf of a COLORS entry, so parseInt succeeds; for
				// example, "-1" for White is stored as the int -1.
				return persistInt(Integer.parseInt(value));
			}
			@Override
			protected String getPersistedString(String defaultReturnValue) {
				// With nothing stored this returns White's value, so White shows as chosen.
				return String.valueOf(getPersistedInt(Color.WHITE));
			}
		};
		String[] colorValues = new String[COLORS.length];
		for (int i = 0; i < COLORS.length; i++)
			colorValues[i] = String.valueOf(COLORS[i]);
		color.setEntries(COLOR_NAMES);
		color.setEntryValues(colorValues);
		add(screen, color, "color_picker", "Font colour");
		EditTextPreference size = new EditTextPreference(this);
		// The decimal flag lets sizes such as 14.5 be typed, but the value is still stored as a
		// string.
		size.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		add(screen, size, "fontsize", "Font size");
		ListPreference family = new ListPreference(this);
		family.setEntries(FAMILIES);
		// Entries and values are the same names, which getFontFamily matches.
		family.setEntryValues(FAMILIES);
		add(screen, family, "fontfamily", "Font family");
		setPreferenceScreen(screen);
	}

	private void add(PreferenceScreen screen, android.preference.Preference pref, String key, String title)
	{
		// The key is set before addPreference, so the preference reads its stored value when it
		// joins the screen.
		pref.setKey(key);
		pref.setTitle(title);
		screen.addPreference(pref);
	}

	/**
	 * Maps a stored family name to its Typeface; an unknown name gives DEFAULT_BOLD.
	 */
	public static Typeface getFontFamily(String name)
	{
		// name must not be null, since equals is called on it. "DEFAULT_BOLD" needs no check of
		// its own because it falls through to the default.
		if (name.equals("DEFAULT"))
			return Typeface.DEFAULT;
		if (name.equals("MONOSPACE"))
			return Typeface.MONOSPACE;
		if (name.equals("SANS_SERIF"))
			return Typeface.SANS_SERIF;
		if (name.equals("SERIF"))
			return Typeface.SERIF;
		return Typeface.DEFAULT_BOLD;
	}
}
