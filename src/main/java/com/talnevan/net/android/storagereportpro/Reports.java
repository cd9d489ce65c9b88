package com.talnevan.net.android.storagereportpro;

public class Reports extends BaseActivity
{
}
