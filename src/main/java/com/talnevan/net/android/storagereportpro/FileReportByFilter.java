/*
 * Fills its list via find() with the files whose extension is in extensions. On a ringtone
 * request, a tap maps the row to found, sets that file as the default ringtone and returns
 * RESULT_OK to the caller.
 */
package com.talnevan.net.android.storagereportpro;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

/**
 * The files under external storage of the type in FileType (MEDIA: audio and video). With
 * FORRINGTONE "YES" a tapped file becomes the default ringtone.
 */
public class FileReportByFilter extends FileListActivity
{
	static final String AUDIO = "mp3 wav ogg m4a aac flac mid amr", VIDEO = "mp4 3gp avi mkv webm";
	String extensions;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any FileType other than MEDIA leaves the extension list empty.
		extensions = "MEDIA".equals(getIntent().getStringExtra("FileType")) ? AUDIO + " " + VIDEO : "";
		find();
	}

	public boolean accept(File file)
	{
		return hasExtension(file, extensions);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Without FORRINGTONE set to "YES", a tap does nothing.
		if ("YES".equals(getIntent().getStringExtra("FORRINGTONE")))
		{
			File file = found.get(position);
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));
			Toast.makeText(getApplicationContext(), file.getName() + " is now the ringtone", Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
