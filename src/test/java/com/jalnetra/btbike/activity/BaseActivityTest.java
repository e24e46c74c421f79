/*
 * Checks that HelpActivity shows a toast when a connectivity change arrives with no active
 * network.
 */
package com.jalnetra.btbike.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalnetra.btbike.JobTestBase;

import org.junit.Test;

public class BaseActivityTest extends JobTestBase {

	@Test
	public void networkLossToasts() {
		HelpActivity help = start(HelpActivity.class);
		// The network is removed before the broadcast, so the receiver finds no active network
		// when it checks.
		shadowOf((ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		help.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("当前网络不可用");
	}
}
