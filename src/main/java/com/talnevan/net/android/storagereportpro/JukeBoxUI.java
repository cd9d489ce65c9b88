/*
 * Lists audio files with the AUDIO extensions via find() and keeps at most one MediaPlayer in
 * player. Each tap releases the old player before building, preparing and starting the next.
 */
package com.talnevan.net.android.storagereportpro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

/**
 * Plays the audio files under external storage; Stop stops, the next track or leaving releases the player.
 */
public class JukeBoxUI extends FileListActivity implements View.OnClickListener
{
	MediaPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		button("Stop", this);
		find();
	}

	public boolean accept(File file)
	{
		return hasExtension(file, FileReportByFilter.AUDIO);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		release();
		try
		{
			player = new MediaPlayer();
			player.setDataSource(found.get(position).getAbsolutePath());
			// prepare() blocks until the file is ready. A failure here is caught below, leaving
			// player set until the next release().
			player.prepare();
			player.start();
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Cannot play " + found.get(position).getName() + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v)
	{
		// Stop acts only while something is playing; a stopped player is not restarted, since the
		// next tap makes a new one.
		if (player != null && player.isPlaying())
			player.stop();
	}

	void release()
	{
		if (player != null)
			player.release();
		player = null;
	}

	@Override
	protected void onDestroy()
	{
		release();
		super.onDestroy();
	}
}
