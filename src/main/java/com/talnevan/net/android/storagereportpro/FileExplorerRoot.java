package com.talnevan.net.android.storagereportpro;

public class FileExplorerRoot extends BaseActivity
{
}
