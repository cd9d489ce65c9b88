package com.talnevan.net.android.storagereportpro;

public class BookmarkFolders extends BaseActivity
{
}
