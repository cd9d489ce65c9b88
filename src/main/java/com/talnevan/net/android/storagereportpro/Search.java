/*
 * Lists the files and folders under external storage whose names hold the typed text. onClick
 * trims and lowercases the text into query and calls find(). accept tests one file against query,
 * and a tap opens FileExplorer on the matched folder or on a matched file's parent.
 */
package com.talnevan.net.android.storagereportpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

/**
 * Finds the files and folders under external storage whose name holds the text, ignoring case;
 * a tap opens the match's folder in FileExplorer.
 */
public class Search extends FileListActivity implements View.OnClickListener
{
	EditText text;
	String query;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		text = add(new EditText(this));
		text.setHint("File or folder name");
		button(getText(R.string.storagereport_search), this);
	}

	public void onClick(View v)
	{
		// Trimming first means text made only of spaces counts as empty and gets the toast.
		query = text.getText().toString().trim().toLowerCase();
		if (query.length() == 0)
			Toast.makeText(getApplicationContext(), "Enter a name to search for!", Toast.LENGTH_LONG).show();
		else
			find();
	}

	public boolean accept(File file)
	{
		// Both sides are lowercased, so "rEpOrT" becomes "report" and matches a file named
		// REPORT.TXT; query must already have been set by onClick.
		return file.getName().toLowerCase().contains(query);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		File file = found.get(position);
		Intent intent = new Intent(this, FileExplorer.class);
		// A matched file is not opened itself; its folder is, so docs/sub/x.txt opens docs/sub.
		intent.putExtra("ObjName", (file.isDirectory() ? file : file.getParentFile()).getAbsolutePath());
		startActivity(intent);
	}
}
