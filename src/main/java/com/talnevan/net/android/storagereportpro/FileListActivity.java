/*
 * Subclasses supply accept() and call find(), which walks external storage on a background thread.
 * In onPostExecute it swaps in the result and rebuilds aa in the same order, so row position i is
 * always found.get(i).
 */
package com.talnevan.net.android.storagereportpro;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * A list of the files and folders under external storage that accept() takes, found off the UI
 * thread.
 */
public abstract class FileListActivity extends ListScreen implements FileFilter
{
	ArrayList<File> found = new ArrayList<File>();

	void find()
	{
		new AsyncTask<Void, Void, ArrayList<File>>() {
			@Override
			protected ArrayList<File> doInBackground(Void... params) {
				ArrayList<File> files = new ArrayList<File>();
				FileOps.walk(Environment.getExternalStorageDirectory(), FileListActivity.this, files);
				return files;
			}
			@Override
			protected void onPostExecute(ArrayList<File> files) {
				found = files;
				aa.clear();
				// Folders show a trailing separator and files show their size, for example "a.mp3
				// 1.5MB".
				for (File file : files)
					aa.add(file.getName() + (file.isDirectory() ? File.separator : "  " + FileOps.fixFileSize(file.length())));
			}
		}.execute();
	}

	/** True when the file's name ends in one of the space-separated extensions. */
	static boolean hasExtension(File file, String extensions)
	{
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf('.');
		// Padding both sides with spaces makes only whole extensions match. "Song.MP3" lowercases
		// to "mp3" and is found as " mp3 ", while a bare "p3" would not match.
		return file.isFile() && dot >= 0 && (" " + extensions + " ").contains(" " + name.substring(dot + 1) + " ");
	}
}
