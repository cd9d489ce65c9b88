package com.talnevan.net.android.storagereportpro;

public class netstats extends BaseActivity
{
}
