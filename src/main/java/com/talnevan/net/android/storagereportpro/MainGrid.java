/*
 * Shows the home screen as a grid of icons, one per menu label, and starts the matching screen
 * when an icon is tapped. onCreate fills ListItems from string resources and attaches
 * customAdapter. It then loads the drawables that getIcon4label hands back for each label, starts
 * loading an interstitial ad and copies font settings from the default preferences into
 * MyConstants. The click listener compares the tapped label with the same string resources to pick
 * a target. Once the ad has loaded, the next back press shows it, and onDestroy clears saved FTP
 * data unless the user chose to keep it.
 */
package com.talnevan.net.android.storagereportpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainGrid extends BaseActivity 
{
	/**
	 * Request code for the preferences screen; the ringtone picker passes the literal 1 as well,
	 * so both results come back with the same code.
	 */
	private static final int RESULT_SETTINGS = 1;
	Context context				= null;
	/**
	 * Menu labels in grid order. The adapter and the click listener both index into this list by
	 * position and compare entries with string resources, so each label must stay equal to its
	 * resource text.
	 */
	ArrayList<String> ListItems;
	Drawable jukebox_img, reports_img, android48_img, folder48_img, bookmarks48_img, exit48_img, ftp_img, search48_img, help48_img, password48_img, pref48_img;
	private InterstitialAd interstitial = null;
	/**
	 * Set only by displayInterstitial after the ad reports it has loaded, and read by
	 * onBackPressed.
	 */
	private boolean showIntAd = false;
	     
	public void initInterstitial()
	{
	        interstitial = new InterstitialAd(MainGrid.this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(new AdRequest.Builder().build());
		// The listener turns a finished load into a flag instead of showing the ad at once.
		interstitial.setAdListener(new AdListener() 
		{
			public void onAdLoaded() 
			{
				displayInterstitial();
			}
		});
	}
	 
	public void displayInterstitial() 
	{
		// Once loaded, the interstitial is shown on the next back press.
		if (interstitial.isLoaded()) 
		{
			showIntAd = true;
		}
	}
	 
	@Override
	public void onBackPressed() 
	{
		// The ad is shown first, then super.onBackPressed runs in every case, so the activity
		// still leaves after the ad call.
		if (showIntAd && interstitial != null)
			interstitial.show();		
		super.onBackPressed();
	}
	 
	
	/**
	 * getIcon4label reads these fields, so any icon not loaded yet comes back as null.
	 */
	public void loadIcons() {
		android48_img = getResources().getDrawable(R.drawable.android48x48);
		folder48_img = getResources().getDrawable(R.drawable.folder48x48);
		bookmarks48_img = getResources().getDrawable(R.drawable.bookmarks48x48);
		reports_img = getResources().getDrawable(R.drawable.storage_reports48x48);
		exit48_img = getResources().getDrawable(R.drawable.exit48x48);
		ftp_img = getResources().getDrawable(R.drawable.ftp48x48);
		jukebox_img = getResources().getDrawable(R.drawable.music48x48);
		search48_img = getResources().getDrawable(R.drawable.search48x48);
		help48_img = getResources().getDrawable(R.drawable.help48x48);
		password48_img = getResources().getDrawable(R.drawable.password48x48);
		pref48_img = getResources().getDrawable(R.drawable.preferences);
	}
	    
    public class customAdapter extends BaseAdapter {
        // Shows one icon per menu item.
        @Override
        public final int getCount() {            
            return ListItems.size();            
        }        
        @Override
        public final String getItem(int position)
        {
            return ListItems.get(position);
        }
        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new ImageView on every call and does not reuse convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            Drawable image = getIcon4label(ListItems.get(position));            
            i.setImageDrawable(image);            
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 36 dp to pixels with rounding and doubles it for each side. At density 2.0,
            // 36*2+0.5 = 72.5 truncates to 72, giving a 144 by 144 pixel cell.
            int w = (int) (36 * scale + 0.5f);
            i.setLayoutParams(new GridView.LayoutParams(w*2, w*2));
            return i;
        }
    }
	
	/**
	 * Compares the label with each string resource in turn. Labels with no branch of their own,
	 * such as network stats, change ringtone and disclaimer, fall through to the android icon,
	 * which the ad-free entry also uses.
	 */
	Drawable getIcon4label(String listtext) {
		Drawable image = null;
		if (listtext.equals(getString(R.string.storagereport_fileexplorer)))
			image = folder48_img;
		else if (listtext.equals(getString(R.string.storagereport_storagereports)))
			image = reports_img;
		else if (listtext.equals(getString(R.string.storagereport_bookmanager)))
			image = bookmarks48_img;
		else if (listtext.equals(getString(R.string.storagereport_jukebox)))
			image = jukebox_img;
		else if (listtext.equals(getString(R.string.storagereport_ftpmanager)))
			image = ftp_img;
		else if (listtext.equals(getString(R.string.storagereport_packagemanager)))
			image = android48_img;
		else if (listtext.equals(getString(R.string.storagereport_search)))
			image = search48_img;
	        else if (listtext.equals(getString(R.string.storagereport_adfree)))
		        image = android48_img;
		else if (listtext.equals(getString(R.string.storagereport_close)))
			image = exit48_img;
		else if (listtext.equals(getString(R.string.storagereport_passvault)))
			image = password48_img;
		else if (listtext.equals(getString(R.string.storagereport_help)))
			image = help48_img;
		else if (listtext.equals(getString(R.string.storagereport_preferences)))
			image = pref48_img;		
		else
			image = android48_img;   	
		return image;
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_grid);
        context    = this;
        // The order of the adds below is the order of the icons in the grid.
        ListItems = new ArrayList<String>();

        ListItems.add(getString(R.string.storagereport_fileexplorer));
		ListItems.add(getString(R.string.storagereport_storagereports));

		ListItems.add(getString(R.string.storagereport_bookmanager));        
        ListItems.add(getString(R.string.storagereport_jukebox));
        ListItems.add(getString(R.string.storagereport_ftpmanager));
        ListItems.add(getString(R.string.storagereport_packagemanager));
        ListItems.add(getString(R.string.storagereport_preferences));
        ListItems.add(getString(R.string.storagereport_changeringtone));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
        	// Network stats only on API level 8 or later.
        	ListItems.add(getString(R.string.storagereport_netstats));
        }        
        ListItems.add(getString(R.string.storagereport_passvault));
        ListItems.add(getString(R.string.storagereport_search));
        ListItems.add(getString(R.string.storagereport_help));
        ListItems.add(getString(R.string.storagereport_disclaimer));
        ListItems.add(getString(R.string.storagereport_adfree));
        // The adapter is attached before loadIcons runs; it reads the icon fields only inside
        // getView, not when it is created.
        GridView grid = (GridView) findViewById(R.id.myGrid);            
        grid.setAdapter(new customAdapter());
        
        loadIcons();
        initInterstitial();
        
        	// Font settings go into the static fields of MyConstants that list screens read.
        	// fontsize is stored as a string and parsed, so a non-numeric value, or a color stored
        	// as another type, throws here. Either case resets the color to white and the size to
        	// 20 and leaves fontFamily as it was.
        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        try
		{
    	    MyConstants.fontColor = sharedPrefs.getInt("color_picker", Color.WHITE);
    	    MyConstants.fontSize = Float.parseFloat(sharedPrefs.getString("fontsize", "20"));
    	    MyConstants.fontFamily = MyPreferenceActivity.getFontFamily(sharedPrefs.getString("fontfamily", "DEFAULT_BOLD"));
		}
		catch(Exception e)
		{
        	MyConstants.fontColor = Color.WHITE;
        	MyConstants.fontSize = 20;
		}
        // Each tap compares the label at the tapped position with the string resources in order.
        // The first chain starts activities, and a second, separate check handles the ad-free and
        // close labels.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                	if(ListItems.get(position).equals(context.getString(R.string.storagereport_fileexplorer)))
                	{
	                	Intent intent = new Intent(context, FileExplorerRoot.class); 
	                	startActivity(intent);
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_storagereports)))
                	{
                		Intent intent = new Intent(context, Reports.class); 
                		startActivity(intent); 
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_search)))
                	{
                		Intent intent = new Intent(context, Search.class); 
                		startActivity(intent); 
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_bookmanager)))
                	{
                		Intent intent = new Intent(context, BookmarkFolders.class); 
                		startActivity(intent); 
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_packagemanager)))
                	{
                		Intent intent = new Intent(context, packManager.class); 
                		startActivity(intent); 
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_netstats))
                			&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                	{
		                	Intent intent = new Intent(context, netstats.class); 
		                	startActivity(intent); 
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_changeringtone)))
                	{
                			// Opens the filtered media listing in ringtone mode, with MEDIA as the
                			// file type and FORRINGTONE set, and waits for a result under request
                			// code 1.
                			Intent intent = new Intent(context, FileReportByFilter.class);
                		    intent.putExtra("FileType", "MEDIA");
                		    intent.putExtra("FORRINGTONE", "YES");
                		    startActivityForResult(intent, 1);
                	}                		                	
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_jukebox)))
                	{
                		Intent intent = new Intent(context, JukeBoxUI.class);
                		startActivity(intent);
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_ftpmanager)))
                	{
                		Intent intent = new Intent(context, FTPManager.class);
                		startActivity(intent);
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_passvault)))
                	{
                		Intent intent = new Intent(context, mainScreen.class);
                		startActivity(intent);
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_preferences)))
                	{
                		Intent intent = new Intent(context, MyPreferenceActivity.class);
	                	startActivityForResult(intent, RESULT_SETTINGS);
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_help)))
                	{
                		Intent intent = new Intent(context, StorageHelp.class);
                		// StorageHelp receives, under RID, the raw resource id of the text to
                		// show; the help and disclaimer entries differ only in that id.
                		intent.putExtra("RID", R.raw.sdcardapp_help_txt);
	                	startActivity(intent);
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_disclaimer)))
                	{
                		Intent intent = new Intent(context, StorageHelp.class);
                		intent.putExtra("RID", R.raw.disclaimer_sdcardpro);
	                	startActivity(intent);
                	}
                	
                	if(ListItems.get(position).equals(context.getString(R.string.storagereport_adfree)))
                	{
                		// A market: URI opens the store listing for this package. If no activity
                		// can handle it, startActivity throws and a toast shows the error message
                		// instead.
                		Uri marketURI = Uri.parse("market://details?id=com.talnevan.net.android.storagereportpro");
                		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketURI);
                		try
                		{
                			startActivity(marketIntent);
                		}
                		catch (Exception ex)
                		{
                			Toast.makeText(getApplicationContext(), "Cannot start Android Market Application!! Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                		}
                	}
                	else if(ListItems.get(position).equals(context.getString(R.string.storagereport_close)))
                	{
                		finish();
                	}
                }
            });
        // Passes this activity to AppRater on every creation.
        AppRater.app_launched(this);
	}
	 
	@Override
	protected void onDestroy() 
	{
		// Drop stored FTP credentials and transfer lists unless the user chose to keep them.
		SharedPreferences settings = getSharedPreferences("FTPCONFIG", MODE_PRIVATE);
		// Defaults to false, so the data is cleared when the flag was never stored.
		boolean isFTPSavePasswd = settings.getBoolean("FTPSAVEPASSWD", false);
		if (!isFTPSavePasswd) 
		{
			SharedPreferences.Editor edit = settings.edit();
			// Putting null removes each key from the FTPCONFIG file, and commit writes the change
			// synchronously before the activity is torn down.
			edit.putString("FTPUPLOADLIST", null);
			edit.putString("FTPDOWNLOADLIST", null);
			edit.putString("FTPPASS", null);
			edit.commit();
		}
		super.onDestroy();
	}
}
