/*
 * Each showAd() call builds its own InterstitialAd and request, so repeated calls load and show
 * separate ads; nothing is shown unless loading succeeds, since only onAdLoaded calls show().
 */
package com.talnevan.net.android.storagereportpro;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the screens with an action bar; showAd() loads an interstitial and shows it once loaded.
 */
public class BaseFragmentActivity extends AppCompatActivity
{
	public void showAd()
	{
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(new AdRequest.Builder().build());
		interstitial.setAdListener(new AdListener()
		{
			public void onAdLoaded()
			{
				interstitial.show();
			}
		});
	}
}
