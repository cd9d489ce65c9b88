package com.talnevan.net.android.storagereportpro;

public class FileExplorer extends BaseActivity
{
}
