package com.talnevan.net.android.storagereportpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Browses the folder in ObjName: folders and ".." open in place, a file (or a long-pressed folder)
 * goes to ObjectAction. The menu copies several entries (MultiSelection) and pastes them here.
 */
public class FileExplorer extends MultiSelection
{
	static final int MENU_COPY = Menu.FIRST, MENU_PASTE = Menu.FIRST + 1;

	{
		rowLayout = R.layout.objitem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		close.setVisibility(View.GONE);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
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
			data.putExtra("DIR2EXPLORE", dirobj.name.equals("..") ? ".." : new File(srcDir, dirobj.name).getAbsolutePath());
			onActivityResult(1, RESULT_OK, data);
		}
		else
			openActions(position);
	}

	void openActions(int position)
	{
		if (objList.get(position).name.equals(".."))
			return;
		Intent intent = new Intent(this, ObjectAction.class);
		intent.putExtra("ObjName", new File(srcDir, objList.get(position).name).getAbsolutePath());
		intent.putExtra("POSITION", position);
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_COPY, 0, "Copy");
		menu.add(0, MENU_PASTE, 0, "Paste");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_COPY)
		{
			Intent intent = new Intent(this, MultiSelection.class);
			intent.putExtra("ObjName", srcDir);
			startActivityForResult(intent, 2);
		}
		else if (item.getItemId() == MENU_PASTE)
		{
			SharedPreferences settings = getSharedPreferences("COPYPASTE", MODE_PRIVATE);
			for (String path : settings.getString("COPYALLOBJSTR", "").split("\n"))
			{
				File src = new File(path);
				File dest = new File(srcDir, src.getName());
				try
				{
					if (path.length() > 0 && !dest.equals(src))
						FileOps.copy(src, dest);
				}
				catch (IOException ex)
				{
					Toast.makeText(getApplicationContext(), "Error: cannot copy " + path + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			onActivityResult(0, RESULT_CANCELED, null);
		}
		return true;
	}
}
