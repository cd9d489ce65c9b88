/*
 * Lists one directory with a checkbox per entry, lets the user move to other directories and, on
 * Close, stores the checked paths for a later paste. onCreate reads the starting path from the
 * ObjName extra and starts a worker thread that lists the directory through exploreFiles and
 * getExplorerDirList. Each entry is posted to handler, which appends it to objList on the main
 * thread and refreshes myArrayAdapter. onActivityResult reloads the list for a new directory or
 * the same one. The Close button writes the selection into the COPYPASTE preferences, which
 * copiedPaths reads back.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiSelection extends ListActivity implements View.OnClickListener
{
	/**
	 * Backs the adapter. Only handler and onActivityResult change it, both on the main thread;
	 * worker threads build separate lists.
	 */
	ArrayList<DirObj> objList;
	TextView spaceView, dirTxtView;
	myArrayAdapter aa;
	ListView listView, dirListView;
	Button close;
	ProgressBar pbar, pbarh;
	/**
	 * Message code meaning no entries were found, so handler hides the progress views without
	 * adding an item.
	 */
	static final int CLOSE_PBAR = 10;
	String srcDir;
	int rowLayout = R.layout.checkable_objitem;
	/**
	 * Request code 1 with RESULT_OK and EXPLORE "true" switches directory, and any other result
	 * reloads srcDir. A ".." target opens the parent of srcDir.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		String inputDir2Explore = srcDir;
	    super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode == RESULT_OK && requestCode == 1)
	    {
	    	String explore = data.getStringExtra("EXPLORE");
	    	if(explore.equalsIgnoreCase("true"))
	    	{
	    		inputDir2Explore = data.getStringExtra("DIR2EXPLORE");
	    		if(inputDir2Explore != null)
	    		{
		    		// For example, srcDir /sdcard/Music with target .. gives /sdcard.
		    		if(inputDir2Explore.equalsIgnoreCase(".."))
		    		{
		    			File tmpFile = new File(srcDir);
		    			inputDir2Explore = tmpFile.getParent();
		    		}
		    		srcDir = inputDir2Explore;
		    		
		    		File tmpdir = new File(inputDir2Explore);
		    		if (!tmpdir.exists())
		    		{
		    			Toast.makeText(getApplicationContext(), "Error: Directory " + inputDir2Explore + " no longer exist!!", Toast.LENGTH_LONG).show();
		    			return;
		    		}
		    		if (!tmpdir.isDirectory())
		    		{
		    			Toast.makeText(getApplicationContext(), "Error: " + inputDir2Explore + " is not a directory!!", Toast.LENGTH_LONG).show();
		    			return;
		    		}
    			}
	    	}
	    }
	    else
	    {
	    	inputDir2Explore = srcDir;
	    }
	    // final so the worker thread can use it.
	    final String dir2explore = inputDir2Explore;
	    // Empties the list before the new listing arrives. A parent entry goes first unless the
	    // target equals the external storage root, compared without regard to case.
	    objList.clear();
	    if(!dir2explore.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
	    {
	    	DirObj dobj = new DirObj("..",0, true); // true for IsDir
	    	objList.add(dobj);
	    	aa.notifyDataSetChanged();
	    }
	    
	    // Lists the directory off the main thread; results come back through handler.
	    Thread feedThread = new Thread(new Runnable()
	    {
	    	public void run()
	    	{
	    		exploreFiles(dir2explore);
	    	}
	    });
	    feedThread.start();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.multichoicelist);
		 // ObjName must be present in the extras; it names the first directory listed.
		 srcDir = getIntent().getExtras().getString("ObjName");
		 dirTxtView = (TextView)findViewById(R.id.multichoice_txt); 
		 close = (Button)findViewById(R.id.close);
		 pbar = (ProgressBar)findViewById(R.id.progressbar_multichoice);
		 close.setOnClickListener(this);
		 File fileobj = new File(srcDir);
		 if(!fileobj.exists())
		 {
			 Toast.makeText(getApplicationContext(), "Error: Directory " + srcDir + " no longer exist!!", Toast.LENGTH_LONG).show();
			 setResult(RESULT_CANCELED);
			 finish();
		 }
		 if(!fileobj.isDirectory())
		 {
			 Toast.makeText(getApplicationContext(), "Error: " + srcDir + " is not a directory!!", Toast.LENGTH_LONG).show();
			 setResult(RESULT_CANCELED);
			 finish();
		 }
		 objList = new ArrayList<DirObj>();
		 aa = new myArrayAdapter(this, rowLayout, objList);
	     setListAdapter(aa);
	     listView = getListView();
	     listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	     listView.setItemsCanFocus(false);
		 // The first listing adds no parent entry; only reloads in onActivityResult add one.
		 Thread feedThread = new Thread(new Runnable()
		    {
		    	public void run()
		    	{
		    		exploreFiles(srcDir);
		    	}
		    });
		 feedThread.start();
	}

	private class myArrayAdapter extends ArrayAdapter<DirObj>
	{
		int resource;
		public myArrayAdapter(Context context, int _resource, List<DirObj> items)
		{
			super(context, _resource, items);
			resource = _resource;
		}
		public boolean hasStableIds()
		{
			return true;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View newView;
			// Reuses a recycled row when one is given, but still looks up the text and checkbox
			// views each time.
			if(convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				newView = vi.inflate(resource, null);
			}
			else
			{
				newView = convertView;
			}
			
			TextView dirnameView = (TextView)newView.findViewById(R.id.dirname);
			CheckBox box = (CheckBox)newView.findViewById(R.id.itemCheckBox);
			TextView dirsizeView = (TextView)newView.findViewById(R.id.dirsize);
			
			final DirObj dirobj = getItem(position);
			dirnameView.setText(dirobj.name);
			// Files show their size in KB, directories a tag instead.
			if (!dirobj.isDir)
			{
				// For example, 2048 bytes shows as 2.0 KB.
				double sizeinKB = dirobj.size/1024;
				String size_str = Double.toString(sizeinKB) + " KB";
				dirsizeView.setText(size_str);
			} 
			else
			{
				if (dirobj.name.equalsIgnoreCase(".."))
					dirsizeView.setText("<PARENT DIR>");
				else
					dirsizeView.setText("<DIR>");
			}
			// Fonts come from the static settings that MainGrid loads from preferences.
			dirnameView.setTextSize(MyConstants.fontSize);
			dirnameView.setTextColor(MyConstants.fontColor);
			dirnameView.setTypeface(MyConstants.fontFamily);
			dirsizeView.setTextSize(MyConstants.fontSize);
			dirsizeView.setTextColor(MyConstants.fontColor);
			dirsizeView.setTypeface(MyConstants.fontFamily);
			return newView;
		}
	}
	@Override
	public void onClick(View v)
	{
		if(v == close)
		{
			// Collect the checked entries as newline-separated paths for copy/paste.
			SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
			if(checkedItems == null)
			{
			   Toast.makeText(this, "No files selected for copy!", Toast.LENGTH_LONG).show();
			   finish();
			}
			else
			{
				// The array can hold positions that were checked and later unchecked, stored with
				// false values, hence the valueAt test. Its keys are positions in objList because
				// the adapter is backed by that list.
				int checkedItemsCount = checkedItems.size();
				StringBuffer sb = new StringBuffer(512);
				boolean filesSelected = false;
				for (int i=0; i<checkedItemsCount; i++) 
				{
					int position = checkedItems.keyAt(i);
					if (checkedItems.valueAt(i))
					{
						DirObj dirobj = objList.get(position);
						// Directory names already end with a separator, so srcDir /sdcard with
						// entry Pics/ gives /sdcard/Pics/.
						sb.append(srcDir + File.separator + dirobj.name);
						sb.append("\n");
						filesSelected = true;
					}
				}
				// Returns RESULT_OK only when at least one entry was checked.
				if(filesSelected)
				{
					SharedPreferences settings = getSharedPreferences("COPYPASTE", MODE_PRIVATE);
					SharedPreferences.Editor edit = settings.edit();
					edit.putBoolean("COPYALLOBJ", true);
					edit.putString("COPYALLOBJSTR",sb.toString());						
					edit.commit();
					setResult(RESULT_OK);
				}
				else
					setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	/**
	 * The paths that Close stored for copying.
	 */
	static String[] copiedPaths(Context context)
	{
		// String.split drops the trailing empty piece left by the final newline, so each element
		// is one path.
		return context.getSharedPreferences("COPYPASTE", MODE_PRIVATE).getString("COPYALLOBJSTR", "").split("\n");
	}
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch the views and objList. The first message hides the progress views.
	 */
	Handler handler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
        	dirTxtView.setVisibility(View.GONE);
        	pbar.setVisibility(View.GONE);
        	if(msg.what != CLOSE_PBAR)
        	{
        		objList.add((DirObj) msg.obj);
        	}
        	aa.notifyDataSetChanged();
        }
    };
    
    public void exploreFiles(String srcDir)
	{
	    try
	    {
	        File srcDirFile = new File(srcDir);
	        // Gathers the entries into a list owned by this thread first, then posts one message
	        // per entry, so this thread never touches objList.
	        ArrayList<DirObj> thObjList = new ArrayList<DirObj>(); 
	        getExplorerDirList(srcDirFile, thObjList);
	        boolean msgsent = false;
	        for(DirObj tmpobj : thObjList)
	        {
	        	Message msg = handler.obtainMessage(1, tmpobj);
	        	handler.sendMessage(msg);
	        	msgsent = true;
	        }
	        if(!msgsent)
	        {
	        	// Turn off the progress bar here, as no objects are added to objList.
	        	Message msg = handler.obtainMessage(CLOSE_PBAR);
	        	handler.sendMessage(msg);
	        }
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	}
    
    /**
     * Adds nothing when dir is not a directory, or when listFiles returns null, as it does for an
     * unreadable directory. Any entry that is not a regular file is added as a directory, with a
     * separator appended to its name.
     */
    void getExplorerDirList(File dir, ArrayList<DirObj> thObjList)
    {
    	if(dir.isDirectory())
    	{
    		File[] subFiles = dir.listFiles();
    		if (subFiles != null) 
    		{
	    		for (File file : subFiles) 
	    		{
	    			if(file.isFile())
	    			{
	    				long size = file.length();
	    				DirObj dobj = new DirObj(file.getName(), size, false); // false for IsDir
	    				thObjList.add(dobj);   				
	    			}
	    			else
	    			{
	    				long size = file.length();
	    				DirObj dobj = new DirObj(file.getName() + File.separator, size, true); // true for IsDir
	    				thObjList.add(dobj);
	    			}
	    		}
    		}
    	}
    }
}
