/*
 * Keeps bookmarked folder paths as a string set under FOLDERS in the private BOOKMARKS
 * preferences, written through the static setBookmark and read by bookmarks(). The screen copies
 * that set into folders, sorts it and lets the adapter show it. It reloads on every resume and
 * after each removal, so list positions always match the sorted list.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The folders bookmarked in ObjectAction: a tap opens one in FileExplorer, a long press removes it.
 */
public class BookmarkFolders extends ListActivity
{
	ArrayList<String> folders = new ArrayList<String>();
	ArrayAdapter<String> aa;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		aa = new ArrayAdapter<String>(this, R.layout.bookmarksrow, R.id.bookmarksobjname, folders);
		setListAdapter(aa);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				setBookmark(BookmarkFolders.this, folders.get(position), false);
				load();
				// Returning true consumes the long press, so onListItemClick does not also open
				// the folder.
				return true;
			}
		});
	}

	/** Adds a folder to the bookmarks, or removes it. */
	static void setBookmark(Context context, String folder, boolean bookmarked)
	{
		// The set returned by getStringSet must not be modified in place, so a copy is edited and
		// written back. Adding a duplicate or removing an absent path changes nothing.
		Set<String> saved = new HashSet<String>(bookmarks(context));
		if (bookmarked)
			saved.add(folder);
		else
			saved.remove(folder);
		context.getSharedPreferences("BOOKMARKS", MODE_PRIVATE).edit().putStringSet("FOLDERS", saved).commit();
	}

	static Set<String> bookmarks(Context context)
	{
		return context.getSharedPreferences("BOOKMARKS", MODE_PRIVATE).getStringSet("FOLDERS", new HashSet<String>());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		load();
	}

	void load()
	{
		folders.clear();
		folders.addAll(bookmarks(this));
		Collections.sort(folders);
		aa.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = new Intent(this, FileExplorer.class);
		intent.putExtra("ObjName", folders.get(position));
		startActivity(intent);
	}
}
