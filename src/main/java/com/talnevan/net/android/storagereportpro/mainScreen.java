package com.talnevan.net.android.storagereportpro;

public class mainScreen extends BaseActivity
{
}
