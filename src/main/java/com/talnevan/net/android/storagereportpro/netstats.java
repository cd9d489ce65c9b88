/*
 * Shows the mobile and total received and sent byte counts from TrafficStats as four lines of
 * text.
 */
package com.talnevan.net.android.storagereportpro;

import android.net.TrafficStats;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Bytes received and sent over mobile and in total, as TrafficStats counts them.
 */
public class netstats extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText("Mobile received: " + bytes(TrafficStats.getMobileRxBytes())
				+ "\nMobile sent: " + bytes(TrafficStats.getMobileTxBytes())
				+ "\nTotal received: " + bytes(TrafficStats.getTotalRxBytes())
				+ "\nTotal sent: " + bytes(TrafficStats.getTotalTxBytes()));
		setContentView(text);
	}

	static String bytes(long count)
	{
		// TrafficStats.UNSUPPORTED is -1 and prints as "unsupported"; other counts go through
		// FileOps.fixFileSize, so 1536 shows as "1.5KB".
		return count == TrafficStats.UNSUPPORTED ? "unsupported" : FileOps.fixFileSize(count);
	}
}
