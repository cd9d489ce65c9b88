/*
 * Offers two rows: row 0 opens DirectoryReport and row 1 opens FileReportByFilter, each with
 * FileType MEDIA, which FileReportByFilter turns into its audio and video extension list.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The storage reports: folders sorted by size, and media files.
 */
public class Reports extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] {getString(R.string.reports_foldersortsize), "Media files"}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Every position other than 0 maps to FileReportByFilter, since there are only two rows.
		Intent intent = new Intent(this, position == 0 ? DirectoryReport.class : FileReportByFilter.class);
		intent.putExtra("FileType", "MEDIA");
		startActivity(intent);
	}
}
