/*
 * Shows the FTP form above a list of remote file names, and every action goes through transfer().
 * transfer() saves the form to FTPCONFIG, then on a background thread connects, logs in, downloads
 * or uploads, and lists the remote working directory. The list is rebuilt and a message shown in
 * onPostExecute, and transferred names are appended to FTPDOWNLOADLIST or FTPUPLOADLIST through
 * remember().
 */
package com.talnevan.net.android.storagereportpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * FTP client: connect lists the remote folder, a tap downloads a file into external storage, upload
 * sends the files chosen in MultiSelection. Settings and transfer lists are kept in FTPCONFIG.
 */
public class FTPManager extends ListScreen implements View.OnClickListener
{
	EditText host, port, user, pass;
	CheckBox savePass;
	Button connect, upload;
	SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("FTPCONFIG", MODE_PRIVATE);
		// field() reads settings, so settings must be set first; add() puts each control above the
		// list in call order.
		host = field("Host", "FTPHOST", InputType.TYPE_CLASS_TEXT);
		port = field("Port", "FTPPORT", InputType.TYPE_CLASS_NUMBER);
		user = field("User", "FTPUSER", InputType.TYPE_CLASS_TEXT);
		pass = field("Password", "FTPPASS", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		savePass = add(new CheckBox(this));
		savePass.setText("Save password");
		savePass.setChecked(settings.getBoolean("FTPSAVEPASSWD", false));
		connect = button("Connect", this);
		upload = button("Upload", this);
	}

	private EditText field(String hint, String key, int type)
	{
		EditText field = add(new EditText(this));
		field.setHint(hint);
		field.setInputType(type);
		field.setText(settings.getString(key, ""));
		return field;
	}

	public void onClick(View v)
	{
		// Only Connect and Upload use this listener, so any other view is Connect, which lists the
		// folder without transferring anything.
		if (v == upload)
		{
			Intent intent = new Intent(this, MultiSelection.class);
			intent.putExtra("ObjName", Environment.getExternalStorageDirectory().getAbsolutePath());
			startActivityForResult(intent, 1);
		}
		else
			transfer(null, new String[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, since upload is the only request started here.
		if (resultCode == RESULT_OK)
			transfer(null, MultiSelection.copiedPaths(this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		transfer(aa.getItem(position), new String[0]);
	}

	/**
	 * Logs in off the UI thread, downloads or uploads what is given, then lists the remote folder.
	 */
	void transfer(final String download, final String[] uploads)
	{
		final String server = host.getText().toString(), login = user.getText().toString(), password = pass.getText().toString();
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("FTPHOST", server);
		edit.putString("FTPPORT", port.getText().toString());
		edit.putString("FTPUSER", login);
		// With the box unchecked a null is stored, which SharedPreferences treats as removing
		// FTPPASS.
		edit.putString("FTPPASS", savePass.isChecked() ? password : null);
		edit.putBoolean("FTPSAVEPASSWD", savePass.isChecked());
		edit.commit();
		// An empty port field gives the FTP default, 21; the numeric input type keeps the text to
		// digits.
		final int portNumber = port.length() > 0 ? Integer.parseInt(port.getText().toString()) : FTP.DEFAULT_PORT;
		new AsyncTask<Void, Void, String>() {
			ArrayList<String> names = new ArrayList<String>();

			@Override
			protected String doInBackground(Void... params) {
				FTPClient ftp = new FTPClient();
				try {
					// The timeout has to be set before connect() to apply to it; 15000 ms is 15 s.
					ftp.setConnectTimeout(15000);
					ftp.connect(server, portNumber);
					if (!ftp.login(login, password))
						return "Login failed: " + ftp.getReplyString();
					// Passive mode has the client open each data connection, and binary type sends
					// bytes unchanged instead of converting line endings.
					ftp.enterLocalPassiveMode();
					ftp.setFileType(FTP.BINARY_FILE_TYPE);
					String done = "Connected to " + server;
					if (download != null) {
						// The local copy goes to the storage root under the remote name, and the
						// remote file is read relative to the login directory.
						OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), download));
						boolean fetched = ftp.retrieveFile(download, out);
						out.close();
						if (!fetched)
							return "Download failed: " + ftp.getReplyString();
						remember("FTPDOWNLOADLIST", download);
						done = "Downloaded " + download;
					}
					// Non-file paths are skipped. The first failed upload returns at once, so
					// later files are not sent and the listing below is never reached, which
					// leaves names empty.
					for (String path : uploads) {
						File file = new File(path);
						if (!file.isFile())
							continue;
						InputStream in = new FileInputStream(file);
						boolean sent = ftp.storeFile(file.getName(), in);
						in.close();
						if (!sent)
							return "Upload failed: " + ftp.getReplyString();
						remember("FTPUPLOADLIST", file.getName());
						// The message names the last action: for example, a download followed by
						// uploads of a and b ends with "Uploaded b".
						done = "Uploaded " + file.getName();
					}
					for (FTPFile file : ftp.listFiles())
						if (file.isFile())
							names.add(file.getName());
					ftp.logout();
					return done;
				}
				catch (IOException ex) {
					return "FTP error: " + ex.getMessage();
				}
				finally {
					// disconnect() runs after every return, including the early failure ones.
					try {
						ftp.disconnect();
					}
					catch (IOException ex) {
					}
				}
			}

			@Override
			protected void onPostExecute(String message) {
				// names is filled on the background thread and read here after that thread ends,
				// so any failure shows as an empty list.
				aa.clear();
				for (String name : names)
					aa.add(name);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/** Adds a name to the newline-separated transfer list under key. */
	synchronized void remember(String key, String name)
	{
		// This is synchronized because it runs on the background thread. For example, "a" then "b"
		// gives "a\nb", and repeated names are appended again.
		String list = settings.getString(key, "");
		settings.edit().putString(key, list.length() > 0 ? list + "\n" + name : name).commit();
	}
}
