/*
 * Builds its action list from whether ObjName is a folder (Explore, Rename, Delete, Bookmark) or a
 * file (Rename, Delete). Every successful action ends through answer(), which adds POSITION and
 * finishes. Failed renames and deletes only show a toast and leave the screen open.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The actions on one file or folder (ObjName): explore, rename, delete, bookmark. Answers
 * RESULT_OK with POSITION and what was done (DELETE, RENAME + RENAME_FILE, EXPLORE + DIR2EXPLORE).
 */
public class ObjectAction extends ListActivity
{
	static final String EXPLORE = "Explore", RENAME = "Rename", DELETE = "Delete", BOOKMARK = "Bookmark";
	File obj;
	ArrayList<String> actions = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The caller must set ObjName, since a null extra would make new File throw.
		obj = new File(getIntent().getStringExtra("ObjName"));
		setTitle(obj.getAbsolutePath());
		if (obj.isDirectory())
			actions.add(EXPLORE);
		actions.add(RENAME);
		actions.add(DELETE);
		if (obj.isDirectory())
			actions.add(BOOKMARK);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, actions));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String action = actions.get(position);
		// Actions are matched by label, not position, because files and folders get different
		// lists.
		if (action.equals(EXPLORE))
			answer(new Intent().putExtra("EXPLORE", "true").putExtra("DIR2EXPLORE", obj.getAbsolutePath()));
		else if (action.equals(RENAME))
		{
			final EditText name = new EditText(this);
			name.setText(obj.getName());
			new AlertDialog.Builder(this).setTitle("Rename " + obj.getName()).setView(name)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The new name stays in the same parent folder; renameTo reports failure by
					// returning false rather than throwing.
					File dest = new File(obj.getParentFile(), name.getText().toString());
					if (obj.renameTo(dest))
						answer(new Intent().putExtra("RENAME", "true").putExtra("RENAME_FILE", dest.getAbsolutePath()));
					else
						Toast.makeText(getApplicationContext(), "Error: cannot rename " + obj.getName(), Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton("Cancel", null).show();
		}
		else if (action.equals(DELETE))
		{
			new AlertDialog.Builder(this).setTitle("Delete " + obj.getName() + "?")
			.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// FileOps.delete removes folder contents first and returns true only if the
					// object itself is gone.
					if (FileOps.delete(obj))
						answer(new Intent().putExtra("DELETE", "true"));
					else
						Toast.makeText(getApplicationContext(), "Error: cannot delete " + obj.getName(), Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton("Cancel", null).show();
		}
		else
		{
			// Only folders reach here, since Bookmark is offered only for them. The answer carries
			// no DELETE or RENAME, just POSITION and EXPLORE set to false.
			BookmarkFolders.setBookmark(this, obj.getAbsolutePath(), true);
			Toast.makeText(getApplicationContext(), "Bookmarked " + obj.getAbsolutePath(), Toast.LENGTH_SHORT).show();
			answer(new Intent());
		}
	}

	/** EXPLORE is always set, as DirectoryReport reads it unguarded. */
	private void answer(Intent data)
	{
		// -1 is sent when the caller gave no POSITION.
		data.putExtra("POSITION", getIntent().getIntExtra("POSITION", -1));
		if (!data.hasExtra("EXPLORE"))
			data.putExtra("EXPLORE", "false");
		setResult(RESULT_OK, data);
		finish();
	}
}
