package com.talnevan.net.android.storagereportpro;

public class FileReportByFilter extends BaseActivity
{
}
