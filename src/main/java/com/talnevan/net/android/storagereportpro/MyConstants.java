/*
 * Holds app-wide static values: keys and ids for cloud storage services, a shared LiveAuthClient
 * slot that starts as null, and the font size, color and typeface. MainGrid overwrites the font
 * values from preferences, and list adapters such as the one in MultiSelection apply them to each
 * row.
 */
package com.talnevan.net.android.storagereportpro;

import android.graphics.Color;
import android.graphics.Typeface;

import com.microsoft.live.LiveAuthClient;

final class MyConstants
{
	final static String AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
	final public static String BOX_API_KEY = "YOUR_BOX_API_KEY";
	final public static String BOX_PREFS_FILE_NAME = "boxprefs";
	final public static String BOX_PREFS_KEY_AUTH_TOKEN = "AUTH_TOKEN";
	
	final static String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	final static String DROPBOX_ACCESS_KEY = "YOUR_DROPBOX_ACCESS_KEY";
	final static String DROPBOX_ACCESS_SECRET = "YOUR_DROPBOX_ACCESS_SECRET";
	
	static LiveAuthClient sky_auth = null; 
	static final String SKY_APP_CLIENT_ID = "YOUR_SKY_APP_CLIENT_ID";
	/**
	 * These defaults apply until MainGrid reads the preferences; its fallback color is white, not
	 * the black set here.
	 */
	static float fontSize = 20;
	static int fontColor = Color.BLACK;
	static Typeface fontFamily = Typeface.DEFAULT_BOLD;
}
