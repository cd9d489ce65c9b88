/*
 * Downloads a list of Dropbox files one after another into a local directory, with a horizontal
 * progress dialog showing each file's percent, then lists the files that arrived. The constructor
 * sums sizes and shows the dialog. setActivityAndDir must be called before execute, because
 * doInBackground writes under srcDir and showReport builds its dialog on mActivity. Each file
 * passes through downloadDropboxFile, which records any failure in mErrorMsg. onPostExecute or
 * onCancelled then reports the outcome and shows the completed list, whose buttons finish the
 * activity.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DropboxDownload extends AsyncTask<Void, Long, Boolean> {
	 
    /**
     * Application context, used only for toasts; the progress dialog is built on the context
     * passed in.
     */
    private Context mContext;
    private DropboxAPI<?> mApi;
    private String mPath;
    /**
     * Each entry's name serves as both the Dropbox path and the local file name; its size is the
     * expected byte count used for percent.
     */
    private DirObj[] mFilesToDownload;
    private int mFilesDownloaded;
    
    private ProgressDialog mDialog;
    /**
     * Sum of every file's size, with each size cast to int.
     */
    int totalBytes=0;
    /**
     * Size of the file now downloading and the divisor for the progress percent.
     */
    int indBytes=0;
    
	private String filename;
	/**
	 * Stream of the current download, kept so the progress callback can close it on cancel.
	 */
	private DropboxAPI.DropboxInputStream mRequest;
    
	/**
	 * Set by any failed file and never cleared, so a single failure makes the whole run return
	 * false.
	 */
	private String mErrorMsg;
 
    public DropboxDownload(
    						Context context,
    						DropboxAPI<?> api,
                            String dropboxPath,
                            DirObj[] filesToDownload) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();
 
        mApi = api;
 
        mPath = dropboxPath;
        mFilesDownloaded = 0;
        mFilesToDownload = filesToDownload;
        mCurrentFileIndex =0;
        
        for (int i=0;i<mFilesToDownload.length;i++) {
        	totalBytes+=(int)mFilesToDownload[i].size;
        }
        mDialog = new ProgressDialog(context);
        mDialog.setMax(100);
        mDialog.setMessage("Downloading file 1 / " + filesToDownload.length );
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        // Cancel requests cancellation with interruption; the progress callback then closes the
        // open stream.
        mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This will cancel the download task
                DropboxDownload.this.cancel(true);
            }
        });
        mDialog.show();
    }
    Activity mActivity;
    String srcDir;
	public void setActivityAndDir(Activity activity, String dir) {
        mActivity = activity;	
        srcDir = dir;
    }
    
    int mCurrentFileIndex;
    
    /**
     * Names of the files that finished, in order, shown by showReport.
     */
    ArrayList<String> completed_list = new ArrayList<String>();
    @Override
    protected Boolean doInBackground(Void... params) {

    	try {
	    	
	        for (int i = 0; i < mFilesToDownload.length; i++) {
	            // Read on the UI thread by onProgressUpdate to label the dialog.
	            mCurrentFileIndex = i;
	            	String fl = mFilesToDownload[i].name;
	            	filename=fl;
	            	indBytes = (int)mFilesToDownload[i].size;
	            	// The local target is srcDir joined with the same name used as the Dropbox
	            	// path.
	            	boolean done = downloadDropboxFile(fl,new File(srcDir+File.separator+fl));
	            // Cancellation is checked only after each file, so a cancelled run returns false
	            // and skips the remaining files.
	            if (isCancelled()) {
	            	return false;
	            }
	            else if (done) {
	            	mFilesDownloaded++;
	            	completed_list.add(fl);
	            }
	        }	        
    	}
    	catch (Exception ex) {
    		return false;
    	}
        
        // True only when no file failed; a failed file does not stop the loop.
        return mErrorMsg == null;
    }
    
    @Override
    protected void onProgressUpdate(Long... progress) {
        mDialog.setMessage("Downloading file " + (mCurrentFileIndex + 1) +
                " / " + mFilesToDownload.length+"\n"+filename);
        
    	// Rounded percent of the current file: 1023 of 2048 bytes gives 49.95 + 0.5, which
    	// truncates to 50.
    	int percent = (int)(100.0*progress[0]/indBytes + 0.5);
    	Log.i("pro", percent+"    "+progress[0]+"/"+indBytes);
        mDialog.setProgress(percent);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
    	try {
    		mDialog.dismiss();
		} catch (Exception e1) {
		}
    	// result is true only when every file succeeded; otherwise the last recorded error is
    	// shown.
    	if (result) {
            showToast("Download finished");
        } else if (mErrorMsg != null) {
            showToast(mErrorMsg);
        }
    	try {
			// The report is shown whatever the outcome.
			showReport();
         } catch (Exception e) {		//Activity context may become null
		}
    }
    
    @Override
    protected void onCancelled(Boolean result) {
    	super.onCancelled(result);
    	try {
    		mDialog.dismiss();
		} catch (Exception e1) {
		}
    	// result is what doInBackground returned, false after a mid-run cancel, so the last error
    	// is shown if there was one.
    	if (!result && mErrorMsg != null) {
            showToast(mErrorMsg);
    	}
        try {
			showReport();
        } catch (Exception e) {		//Activity may lose context and throw an exception
		}
    }
    
    private void showToast(String msg) {
    	try {
	        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {		//Activity may lose context and throw an exception
		}
    }

/**
 * Creates the local file if needed and streams the Dropbox file into it. Failures set mErrorMsg and
 * return false; only an IOException from closing the stream reaches the caller.
 */
private boolean downloadDropboxFile(String dbPath, File localFile) throws IOException {
    	DropboxAPI.DropboxInputStream fd = null;
        try {
             // Creates an empty file if none exists; an existing file is truncated and overwritten
             // by the output stream.
             if (!localFile.exists()) {
            	 localFile.createNewFile();
             }
            	// fd is closed in finally, and mRequest lets the progress callback close the
            	// stream early.
            	fd = mRequest = mApi.getFileStream(dbPath, null);
    			fd.copyStreamToOutput(new FileOutputStream(localFile), new ProgressListener() {
                @Override
                public long progressInterval() {
                    // Progress update interval
                    return 100;
                }
                @Override
                public void onProgress(long bytes, long total) {
                	 // On cancel the stream is closed so the copy stops; otherwise the bytes
                	 // copied so far go to onProgressUpdate.
                	 if (isCancelled()) {
                     		try {
                     			mRequest.close();
                     		} catch (IOException e) {
                     		}
                     		} else {
                     		publishProgress(bytes);
                     	}
                
                }
            });
            return true;
        } 
        catch (DropboxUnlinkedException e) {
            // This session wasn't authenticated properly or user unlinked
            mErrorMsg = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            // File size too big for the API
        	mErrorMsg = "This file is too big to upload";
        } catch (DropboxPartialFileException e) {
            // We canceled the operation
            mErrorMsg = "Upload canceled";
        } catch (DropboxServerException e) {
        	// These branches only classify the error; every server error takes its message from
        	// the response body below.
        	if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized
        	} else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
        	} else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // path not found
        	} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                // user is over quota
        	} else {
                // Something else
        	}
            // This gets the Dropbox error, translated into the user's language
        	mErrorMsg = e.body.userError;
        	// Falls back to the raw error text when no user-facing message is given.
        	if (mErrorMsg == null) {
        		mErrorMsg = e.body.error;
        	}
        } catch (DropboxIOException e) {
        	mErrorMsg = "Network error.  Try again.";
        } catch (DropboxParseException e) {
        	mErrorMsg = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
        	mErrorMsg = "Unknown error.  Try again.";
        } catch (Exception ex) {
        	mErrorMsg = "Error downloading file:"+ex.getMessage();
        } finally {
        	if (fd!= null) {
        		// An IOException from closing escapes to doInBackground, whose catch ends the
        		// whole run with false.
        		fd.close();
        	}
        }
        // Reached only after a caught failure.
        return false;
    }
    
   /**
    * Lists completed_list in a dialog on mActivity; choosing a name or OK finishes that activity.
    */
   void showReport() {
   	
   	ArrayAdapter<String> aa = new ArrayAdapter<String>(mActivity, R.layout.bookmarksrow, R.id.bookmarksobjname, completed_list);
   	
	AlertDialog.Builder addAlert=new AlertDialog.Builder(mActivity);
	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The inflated layout is set as the dialog's custom view.
	View addView = inflater.inflate(R.layout.bookmarksfolderselect, null);
	addAlert
	.setTitle("Downloaded "+mFilesDownloaded+" of "+mFilesToDownload.length+
			  ". Downloaded file list:")
	.setAdapter(aa,new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	try {
					mActivity.finish();
				} catch (Exception e) {
				}
		    }
	})
	.setCancelable(true)
	.setNegativeButton("OK",new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface dialog, int whichButton) {  
	 		try {
	 			mActivity.finish();
			} catch (Exception ex) {
			}
		}  
	})
	.setView(addView)
	.show();
}
}
