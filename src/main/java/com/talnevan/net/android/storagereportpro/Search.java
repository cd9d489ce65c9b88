package com.talnevan.net.android.storagereportpro;

public class Search extends BaseActivity
{
}
