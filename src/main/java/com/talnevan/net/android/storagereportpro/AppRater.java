/*
 * Keeps a launch counter and a stop flag in the private "apprater" preferences. app_launched must
 * be called on each start, and once the count reaches five it shows a three-button dialog whose
 * buttons either set the stop flag or reset the counter.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * Counts launches and, once LAUNCHES_UNTIL_PROMPT is reached, asks the user to rate the app:
 * rate opens the market listing, later starts the count again, never stops asking.
 */
public class AppRater
{
	static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;
		// The new count is saved before the check. A dialog closed with Back therefore leaves it
		// at five or more, and the next launch (count 6) asks again.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT)
			showRateDialog(context, prefs);
	}

	static void showRateDialog(final Context context, final SharedPreferences prefs)
	{
		new AlertDialog.Builder(context)
		.setTitle("Rate " + context.getString(R.string.app_name))
		.setMessage("If you enjoy using " + context.getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is set before the store is opened, so the prompt does not return even
				// if the market link fails.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
				catch (Exception ex) {
					Toast.makeText(context, "Cannot start Android Market Application!! Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Going back to zero means five more launches before the next prompt.
				prefs.edit().putLong("launch_count", 0).commit();
			}
		})
		.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
			}
		})
		.show();
	}
}
