package com.talnevan.net.android.storagereportpro;

public class JukeBoxUI extends BaseActivity
{
}
