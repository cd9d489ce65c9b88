/*
 * Builds on MultiSelection's list of srcDir's entries (objList) and routes row taps by kind. A
 * folder tap builds the same EXPLORE and DIR2EXPLORE extras that ObjectAction answers with and
 * passes them to onActivityResult itself; files and long presses start ObjectAction under request
 * code 1. Paste copies whatever MultiSelection.copiedPaths returns into srcDir, and the Dropbox
 * path runs list, then choose, then DropboxDownload.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Browses the folder in ObjName: folders and ".." open in place, a file (or a long-pressed folder)
 * goes to ObjectAction. The menu copies several entries (MultiSelection) and pastes them here, or
 * downloads files from Dropbox into this folder.
 */
public class FileExplorer extends MultiSelection
{
	/**
	 * Menu.FIRST is 1, so the ids are 1, 2 and 3.
	 */
	static final int MENU_COPY = Menu.FIRST, MENU_PASTE = Menu.FIRST + 1, MENU_DROPBOX = Menu.FIRST + 2;

	{
		// An instance initializer runs at construction, before onCreate, so the row layout is set
		// before any superclass setup reads it.
		rowLayout = R.layout.objitem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		close.setVisibility(View.GONE);
		// Choice mode none makes a tap open the entry instead of checking it.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// The parent row is left out only at the storage root, which is compared without regard to
		// case.
		if (!srcDir.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
			objList.add(new DirObj("..", 0, true));
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openActions(position);
				return true;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		DirObj dirobj = objList.get(position);
		if (dirobj.isDir)
		{
			Intent data = new Intent();
			data.putExtra("EXPLORE", "true");
			// ".." is passed through unresolved; any other folder becomes an absolute path under
			// srcDir.
			data.putExtra("DIR2EXPLORE", dirobj.name.equals("..") ? ".." : new File(srcDir, dirobj.name).getAbsolutePath());
			// Request code 1 with RESULT_OK matches an ObjectAction answer, so a folder tap is
			// handled like choosing Explore there.
			onActivityResult(1, RESULT_OK, data);
		}
		else
			openActions(position);
	}

	void openActions(int position)
	{
		// The parent row has no actions.
		if (objList.get(position).name.equals(".."))
			return;
		Intent intent = new Intent(this, ObjectAction.class);
		intent.putExtra("ObjName", new File(srcDir, objList.get(position).name).getAbsolutePath());
		// POSITION comes back in ObjectAction's answer, which ties the result to this row.
		intent.putExtra("POSITION", position);
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_COPY, 0, "Copy");
		menu.add(0, MENU_PASTE, 0, "Paste");
		menu.add(0, MENU_DROPBOX, 0, "Download from Dropbox");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_COPY)
		{
			Intent intent = new Intent(this, MultiSelection.class);
			intent.putExtra("ObjName", srcDir);
			// Copy uses request code 2; Paste reads the choice back through copiedPaths, not from
			// this result.
			startActivityForResult(intent, 2);
		}
		else if (item.getItemId() == MENU_PASTE)
		{
			for (String path : MultiSelection.copiedPaths(this))
			{
				File src = new File(path);
				File dest = new File(srcDir, src.getName());
				try
				{
					// Empty paths are skipped. A file pasted into its own folder is also skipped,
					// because opening the FileOutputStream would truncate it before it was read.
					if (path.length() > 0 && !dest.equals(src))
						FileOps.copy(src, dest);
				}
				catch (IOException ex)
				{
					// A failed entry is reported, and the loop goes on with the next one.
					Toast.makeText(getApplicationContext(), "Error: cannot copy " + path + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			onActivityResult(0, RESULT_CANCELED, null);
		}
		else if (item.getItemId() == MENU_DROPBOX)
			dropboxDownload();
		return true;
	}

	/**
	 * Lists the Dropbox root off the UI thread, as the client library goes over the network.
	 */
	void dropboxDownload()
	{
		final DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(
				new AppKeyPair(MyConstants.DROPBOX_APP_KEY, MyConstants.DROPBOX_APP_SECRET), Session.AccessType.DROPBOX,
				new AccessTokenPair(MyConstants.DROPBOX_ACCESS_KEY, MyConstants.DROPBOX_ACCESS_SECRET)));
		new AsyncTask<Void, Void, ArrayList<DropboxAPI.Entry>>() {
			String error;

			@Override
			protected ArrayList<DropboxAPI.Entry> doInBackground(Void... params) {
				ArrayList<DropboxAPI.Entry> files = new ArrayList<DropboxAPI.Entry>();
				try {
					// Only the root is listed and folders are dropped, so files inside subfolders
					// are never offered.
					for (DropboxAPI.Entry entry : api.metadata("/", 0, null, true, null).contents)
						if (!entry.isDir)
							files.add(entry);
				}
				catch (DropboxException ex) {
					// error is written on the background thread and read in onPostExecute, which
					// runs after that thread finishes.
					error = ex.getMessage();
				}
				return files;
			}

			@Override
			protected void onPostExecute(ArrayList<DropboxAPI.Entry> files) {
				if (error != null)
					Toast.makeText(getApplicationContext(), "Dropbox error: " + error, Toast.LENGTH_LONG).show();
				else
					chooseDropboxFiles(api, files);
			}
		}.execute();
	}

	/**
	 * Asks which of the listed Dropbox files to download into this folder, and starts DropboxDownload.
	 */
	void chooseDropboxFiles(final DropboxAPI<AndroidAuthSession> api, final ArrayList<DropboxAPI.Entry> files)
	{
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = files.get(i).fileName();
		// A null checked array starts every box clear, and even with no listener the ListView
		// still tracks checks for getCheckedItemPositions.
		new AlertDialog.Builder(this).setTitle("Download from Dropbox").setMultiChoiceItems(names, null, null)
		.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
				ArrayList<DirObj> chosen = new ArrayList<DirObj>();
				// Positions in names match files, so checked index i picks files.get(i); unchecked
				// positions read false.
				for (int i = 0; i < files.size(); i++)
					if (checked.get(i))
						chosen.add(new DirObj(files.get(i).path, files.get(i).bytes));
				DropboxDownload download = new DropboxDownload(FileExplorer.this, api, "/", chosen.toArray(new DirObj[0]));
				// The activity and target folder are given before execute() starts the task.
				download.setActivityAndDir(FileExplorer.this, srcDir);
				download.execute();
			}
		})
		.setNegativeButton("Cancel", null).show();
	}
}
