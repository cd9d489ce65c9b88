package com.talnevan.net.android.storagereportpro;

import android.app.Activity;

/**
 * Common base of the plain screens.
 */
public class BaseActivity extends Activity
{
}
