package com.talnevan.net.android.storagereportpro;

public class FTPManager extends BaseActivity
{
}
