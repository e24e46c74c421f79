/*
 * Checks two things MainActivity does on start: it offers an update when the server reports a
 * newer version, and it starts the polling service whose broadcast marks location data as loaded.
 */
package com.jalnetra.btbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalnetra.btbike.service.PollingService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityStartTest extends JobTestBase {

	@Test
	public void newerVersionShowsBarAndTapDownloads() {
		MainActivity main = start(MainActivity.class);
		waitUntil(() -> shown(main, R.id.update_lay));
		click(main, R.id.imageView3);
		assertFalse(shown(main, R.id.update_lay));
		// The tap stored the download id in the downloadplato preferences, and that id locates the
		// queued request.
		long id = main.getSharedPreferences("downloadplato", 0).getLong("plato", -1);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(server.url() + "/static/app/btbike.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
	}

	@Test
	public void pollingBroadcastMarksLocation() {
		MainActivity main = start(MainActivity.class);
		Intent bound = shadowOf(main).getNextStartedService();
		assertEquals(PollingService.class.getName(), bound.getComponent().getClassName());
		// Robolectric does not run started services, so the test creates PollingService and calls
		// onBind itself.
		Robolectric.buildService(PollingService.class, bound).create().get().onBind(bound);
		SharedPreferences location = app().getSharedPreferences("location", 0);
		assertFalse(location.getBoolean("isLoadAll", false));
		// Thirty seconds of looper time lets the service's timed work run and its broadcast reach
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(location.getBoolean("isLoadAll", false));
	}
}
