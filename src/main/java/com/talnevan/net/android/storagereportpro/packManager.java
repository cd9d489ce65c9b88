package com.talnevan.net.android.storagereportpro;

public class packManager extends BaseActivity
{
}
