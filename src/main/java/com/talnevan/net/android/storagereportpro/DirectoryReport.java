/*
 * Lists every directory under external storage with its total size, largest first, and opens an
 * action screen for a tapped entry. onCreate connects the list view to aa over dirList and starts
 * RefreshDirList. Its background thread walks the tree with getDirSize, sorts a private list and
 * posts each entry through handler, so dirList only grows on the UI thread. onStart separately
 * fills the storage summary bar and text. Replies from ObjectAction arrive in onActivityResult,
 * which removes, renames or explores the entry at the returned position.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DirectoryReport extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Backing list shared with aa; it is changed only on the UI thread, by handler and
	 * onActivityResult.
	 */
	ArrayList<DirObj> dirList;
	ListView dirListView;
	TextView dirTxtView;
	myArrayAdapter aa;
	TextView spaceView;
	ProgressBar pbarh;
	ProgressBar pbar;
	Drawable folder_img;
	/**
	 * Size treated as 100 percent for the row bars. It is taken from the first row drawn while it
	 * is still zero, which is the first entry posted and so the largest when sorting succeeded.
	 */
	double maxDirSizeinBytes=0;
	Context context=null;
	private ListView mListView;
	private ActionMode mode;
	ProgressDialog MyDialog = null;
	
	/**
	 * Looks up the list view by the platform list id on first use and caches it, so the layout
	 * must already be set when this is first called.
	 */
	protected ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) findViewById(android.R.id.list);
		}
		return mListView;
	}
	 
	protected void setListAdapter(ListAdapter adapter) {
	    getListView().setAdapter(adapter);
	}
	 
	/**
	 * Unwraps a HeaderViewListAdapter so callers get the adapter that was set rather than the
	 * header wrapper.
	 */
	protected ListAdapter getListAdapter() {
	    ListAdapter adapter = getListView().getAdapter();
	    if (adapter instanceof HeaderViewListAdapter) {
	        return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
	    } else {
	        return adapter;
	    }
	}
	
	/**
	 * Relies on the item click listener installed in onCreate.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    getListView().getOnItemClickListener().onItemClick(l, v, position, id);
	}
	
	private MenuInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		inflater = getMenuInflater();
		
		ActionBar actionBar =  getSupportActionBar();
	    actionBar.setTitle(getString(R.string.reports_foldersortsize));
	    // Sets a fixed ARGB colour as the action bar background.
	    actionBar.setBackgroundDrawable(new ColorDrawable(-10079488));
	    actionBar.show();
	    
		setContentView(R.layout.dirlist);
		
		context=this;
		
		dirTxtView = (TextView) findViewById(R.id.dir_txt);		//TextView to display the status info
		dirTxtView.setVisibility(View.GONE);
		spaceView = (TextView) findViewById(R.id.dirlist_space_stats);
		pbarh=(ProgressBar)findViewById(R.id.dirlist_progressbar_Horizontal);
		pbar=(ProgressBar)findViewById(R.id.progressbar_dir);
		pbar.setVisibility(View.GONE);
				
		showAd();
		
		dirList = new ArrayList<DirObj>();
		
		// The adapter is built over dirList itself, so entries the handler adds to that list
		// appear after notifyDataSetChanged.
		aa = new myArrayAdapter(this, R.layout.diritemv2, dirList);
		
		setListAdapter(aa);
		
		folder_img = getResources().getDrawable(R.drawable.folder32x32);
		
		getListView().setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				myonListItemClick(position, id);
			}});
		
		// Starts the scan only after the list and adapter exist, because posted entries go
		// straight into them.
		new RefreshDirList().execute();
	}
	
	public void myonListItemClick(int position, long id) {
		
		// The position goes to ObjectAction and is read back in onActivityResult to find the same
		// entry; request code 1 marks that reply.
		DirObj dirobj = aa.getItem(position);
		String dirname = dirobj.name;
		
		Intent intent = new Intent(this, ObjectAction.class);
		intent.putExtra("ObjName", dirname);
		intent.putExtra("POSITION", position);

		startActivityForResult(intent, 1);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // See which child activity is calling us back.
	    if (resultCode == RESULT_OK && requestCode == 1) {

	       // A missing position comes back as -1, which the bounds checks below reject.
	       int position = data.getIntExtra("POSITION", -1);
	       String delstr = data.getStringExtra("DELETE");
	       // Deletion takes priority over the other extras; the size check keeps a stale position
	       // from indexing past the list.
	       if (position >= 0 && delstr != null && delstr.equalsIgnoreCase("true") && dirList.size() > position) {
	    	   dirList.remove(position);
	    	   aa.notifyDataSetChanged();
	       }
	       else if (dirList.size() > position && position >= 0) {
	    	   String renstr = data.getStringExtra("RENAME");
	    	   if (renstr != null && renstr.equalsIgnoreCase("true")) {
	    		   String renfile = data.getStringExtra("RENAME_FILE");
	    		   DirObj dirobj = dirList.get(position);
	    		   if (dirobj != null) {
		    		   dirobj.name = renfile;
		    		   aa.notifyDataSetChanged();
	    		   }
	    	   }
	    	   else if (data.getStringExtra("EXPLORE").equalsIgnoreCase("true")) {
	    		   // Explore opens FileExplorer on the entry's path; the catch covers the list
	    		   // having shrunk since the check above.
	    		   Intent intent = new Intent(this, FileExplorer.class);
	    		   try {
	    			   intent.putExtra("ObjName", dirList.get(position).name);
	    		   }
	    		   catch (IndexOutOfBoundsException exp) {
	       				Toast.makeText(getApplicationContext(), "Action cancelled! Error: "+exp.getMessage(), Toast.LENGTH_LONG).show();
	    				return;
	    		   }
	    		   startActivity(intent);
	    	   }
	       }
	    }
	}
	
	/* Checks if external storage is available for read and write and shows its space usage */
	@Override
	protected void onStart() {

		super.onStart();
		String state = Environment.getExternalStorageState();
		File sdpath = Environment.getExternalStorageDirectory();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		    // We can read and write the media
		    } 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		    } 
		else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    // to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		    } 
		if (!mExternalStorageAvailable) {
			Toast.makeText(getApplicationContext(), "WARNING: External storage media not mounted!!", Toast.LENGTH_LONG).show();
		}
		else if (!mExternalStorageWriteable) {
			Toast.makeText(getApplicationContext(), "WARNING: External storage media is not mounted in writable mode!!", Toast.LENGTH_LONG).show();
		}
		else {
			// Space figures come from the filesystem holding the external storage directory,
			// multiplied as doubles so large block counts cannot overflow int.
			StatFs stat = new StatFs(sdpath.getAbsolutePath());
			double total = (double)stat.getBlockCount()*stat.getBlockSize();
			double free = (double)stat.getAvailableBlocks()*stat.getBlockSize();
			
			// Converts bytes to GiB and then truncates rather than rounds to two decimals, so
			// 15.987 becomes 15.98.
			total = total/(1024*1024*1024);
			free = free/(1024*1024*1024);

			total = Math.floor (total*100)/100;
			free = Math.floor (free*100)/100;
			
			double used = total-free;
			
			// Used share of the truncated values: total 16.0 and free 4.0 give 75 percent on the
			// bar.
			double used_percent = 100*(used/total);
			pbarh.setProgress((int)used_percent);
			String total_str= Double.toString(total);
			String free_str = Double.toString(free);
			total_str += "GB";
			free_str += "GB";
			String space_str = "SD CARD Storage: Total ="+total_str+" Free ="+free_str;
			spaceView.setText(space_str);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Shows a blocking progress dialog for the whole scan. Entries reach the list through handler
	 * while it runs, and the dialog is dismissed when the scan returns.
	 */
	private class RefreshDirList extends AsyncTask<Void, Integer, Long> {
	     
		protected void onPreExecute(){
			 MyDialog = ProgressDialog.show(context, "Folder Report", 
		        		"Generating report. Please wait ... ", true);
		}
		
		/* 
		* Builds the folder size report for the sdcard.
		* This runs in a separate thread; list items are handed to the UI thread through the handler.
		*/
		@Override
		protected Long doInBackground(Void... urls) {
			getDirReport();
			// onPostExecute does not use this value.
			return 0l;
		}

		protected void onPostExecute(Long result) {
			
			if(MyDialog != null){
		        try {
					// Any error from dismissing is ignored.
					MyDialog.dismiss();
				} catch (Exception e1) {
				}
			}
			
		}
		
	}
	
	/**
	 * Runs on the worker thread. It fills a private list so the adapter's list is never touched
	 * off the UI thread, sorts it, then posts one message per entry.
	 */
	public void getDirReport() {
		
		ArrayList<DirObj> thDirList = new ArrayList<DirObj>();
		
		try {
		
			File sdpath = Environment.getExternalStorageDirectory();
			getDirSize(sdpath, thDirList);
		
		    try {
			    Collections.sort(thDirList, new Comparator<DirObj>() {
		            public int compare( DirObj a, DirObj b )
		            {
		            	// Descending by size, so sizes 5 and 15 are ordered 15, then 5.
		            	return b.size > a.size ? 1 : b.size < a.size ? -1 : 0;
		            }
		        } );
		    }
		    catch (Exception ex) {		//Prevents any crash if sorting runs into *any* error.
		    	// A sort failure only produces a warning; entries are then posted in traversal
		    	// order.
		    	Message msg = handler.obtainMessage(TOAST_MSG, "Warning: Failed to sort File List. Error: "+ex.getMessage());
				handler.sendMessage(msg);
		    }
		    
		    for (DirObj tmpobj : thDirList) {
		    	// Any what other than TOAST_MSG is treated as a list entry; 1 is used here.
		    	Message msg = handler.obtainMessage(1, tmpobj);	
				handler.sendMessage(msg);
		    }
			
		} catch (Exception e) {
			
			// Any other failure ends the report, keeping whatever entries were already posted.
			e.printStackTrace();
			
		}

	}
	
	/**
	 * Message code for text shown as a toast; any other code carries a DirObj.
	 */
	static final int TOAST_MSG = 30;
	/**
	 * Created with the activity on the UI thread, so its messages run there and may change dirList
	 * and the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TOAST_MSG) {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
			else {
				DirObj fListObj = (DirObj)msg.obj;	//It is always fListObj
					dirList.add(fListObj);

				aa.notifyDataSetChanged();
			}
		}
    };

	/* Single threaded directory tree traversal function. Adds every directory with its total size to thDirList. */
    long getDirSize(File dir, ArrayList<DirObj> thDirList) {
    	
    	// Post-order walk in which each directory's entry is added after its subdirectories'
    	// entries and holds the sum of all files beneath it. For example, A holding a 10-byte file
    	// and a subfolder B with a 5-byte file adds B=5, then A=15. A directory whose listing is
    	// null is still added, with size 0.
    	long size = 0;
    	try {
	        if (dir.isFile()) {
	            size = dir.length();
	        }
	        else if (dir.isDirectory()) {
	            File[] subFiles = dir.listFiles();
	            if(subFiles != null){
		            for (File file : subFiles) {
		                if(file.isFile()) {
		                    size += file.length();
		                }
		                else
		                    size += getDirSize(file, thDirList);
		            }
	            }
	            	DirObj dobj = new DirObj(dir.getAbsolutePath(), size);		//Directories matter only
	            	thDirList.add(dobj);
	        }
    	}
    	catch (OutOfMemoryError oex) {
    		// On memory or stack exhaustion a warning is posted and the size summed so far is
    		// returned, so this directory gets no entry and its parent's total comes out short.
    		Message msg = handler.obtainMessage(TOAST_MSG, "Out of memory error. Error: "+oex.getMessage());
			handler.sendMessage(msg);
    	}
    	catch (StackOverflowError oex) {
    		Message msg = handler.obtainMessage(TOAST_MSG, "Stack Overflow error. Error: "+oex.getMessage());
			handler.sendMessage(msg);
    	}
    	return size;
    }
    
	/**
	 * Draws each row with the name, the formatted size and a bar scaled against maxDirSizeinBytes.
	 */
	private class myArrayAdapter extends ArrayAdapter<DirObj> {
		
		int resource;
		
		public myArrayAdapter(Context context, int _resource, ArrayList<DirObj> items) 
		{		
			super(context, _resource, items);
			resource = _resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			LinearLayout newView;
			
			// New rows are inflated into a LinearLayout wrapper, and rows the list recycles are
			// reused.
			if (convertView == null) {
	            // inflate a new view
	            newView = new LinearLayout(getContext());

	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            vi.inflate(resource, newView, true);
	        } 
			else {		
	            // reuse the existing view
	            newView = (LinearLayout) convertView;
	        }

			TextView dirnameView = (TextView)newView.findViewById(R.id.dirnamev2);
			TextView dirsizeView = (TextView)newView.findViewById(R.id.dirsizev2);
			
			ProgressBar pbar4size=(ProgressBar)newView.findViewById(R.id.diritemv2_progressbar_Horizontal);
			pbar4size.setMax(100);

	        DirObj dirobj = getItem(position);
	        dirnameView.setText(dirobj.name);
	        
	        double sizeinBytes = dirobj.size;
	        String size_str = FileOps.fixFileSize(sizeinBytes);
	        if (maxDirSizeinBytes == 0) {		//Initialize maxDirSize to first object. Progressbar shows FULL for the first.
	        	maxDirSizeinBytes = sizeinBytes;
	        	pbar4size.setProgress(100);
	        }
	        else {
	        	// Percent of the reference size, truncated by the int cast: 50 MB against 200 MB
	        	// gives 25.
	        	int used_percent = (int)(100*(sizeinBytes/maxDirSizeinBytes));
	        	pbar4size.setProgress(used_percent);
	        }
	        dirsizeView.setText(size_str);
	        
	        // Text style is read from the shared constants on every bind, so recycled rows pick up
	        // the current settings.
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
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses the dialog if the activity is destroyed while the scan is still running.
		if(MyDialog != null){
	        try {
				MyDialog.dismiss();
			} catch (Exception e1) {}
		}
		
	}
}
