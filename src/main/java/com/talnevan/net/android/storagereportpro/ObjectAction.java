package com.talnevan.net.android.storagereportpro;

public class ObjectAction extends BaseActivity
{
}
