/*
 * Lists every installed app as its label and package name on two lines; a tap opens the system's
 * details screen for that package.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * The installed apps by label; a tap opens the system's details screen for one.
 */
public class packManager extends ListActivity
{
	List<ApplicationInfo> apps;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		// Flags 0 asks for no extra metadata.
		apps = pm.getInstalledApplications(0);
		// Sorting apps in place before filling the adapter keeps list positions equal to indices
		// in apps, which onListItemClick relies on.
		Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (ApplicationInfo app : apps)
			aa.add(app.loadLabel(pm) + "\n" + app.packageName);
		setListAdapter(aa);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The data URI reads "package:<name>", for example "package:org.example.alpha".
		startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", apps.get(position).packageName, null)));
	}
}
