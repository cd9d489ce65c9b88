// Stand-in for the Google Mobile Ads SDK (no ad service here): told when an interstitial has loaded.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded; the SDK's listener also has onAdClosed and onAdFailedToLoad.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
