/*
 * Reads a raw text resource, chosen by the RID int extra, and shows it in a padded TextView inside
 * a ScrollView so that long texts scroll.
 */
package com.talnevan.net.android.storagereportpro;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the raw text resource whose id comes in the RID extra.
 */
public class StorageHelp extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without RID the help text resource is shown.
		InputStream in = getResources().openRawResource(getIntent().getIntExtra("RID", R.raw.sdcardapp_help_txt));
		TextView text = new TextView(this);
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		text.setText(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		text.setPadding(16, 16, 16, 16);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
