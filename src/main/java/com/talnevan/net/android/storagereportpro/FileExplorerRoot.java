/*
 * Forces ObjName to the external storage root in the launching intent before super.onCreate, so
 * whatever the caller passed is replaced before any superclass setup reads it.
 */
package com.talnevan.net.android.storagereportpro;

import android.os.Bundle;
import android.os.Environment;

/**
 * The file explorer at the external storage root.
 */
public class FileExplorerRoot extends FileExplorer
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		getIntent().putExtra("ObjName", Environment.getExternalStorageDirectory().getAbsolutePath());
		super.onCreate(savedInstanceState);
	}
}
