/*
 * Drives one app launch under Robolectric and reports what ends up on screen. It enables the
 * shadow Bluetooth adapter, starts WelcomeActivity, creates the lock service the welcome screen
 * asked for, and lets the welcome delay pass on the paused main looper. It then starts the
 * activity the welcome screen launched and dumps its visible texts and an image of its decor view.
 */
package com.jalnetra.btbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetra.btbike.activity.WelcomeActivity;
import com.telleria.smartlock.service.SmartLockService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher WelcomeActivity under Robolectric with Bluetooth on, against the backend
 * stand-in, doing only the host's part (creating the started lock service, following the started
 * activity). Prints the texts on screen and writes target/start.png. Not a test: run it with the README's
 * start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + server.url());
		Context context = app();
		// Set before WelcomeActivity starts so its code sees Bluetooth enabled.
		shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		Activity welcome = start(WelcomeActivity.class);
		Intent service = shadowOf(welcome).getNextStartedService();
		// Robolectric records started services without running them, so the service is created and
		// started here; a welcome screen that starts none skips this.
		if (service != null) {
			Robolectric.buildService(SmartLockService.class, service).create().startCommand(0, 1);
		}
		// Advances the paused main looper by the welcome wait, running its delayed hand-off to the
		// next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomeActivity.WAIT_TIME));
		Activity screen = follow(welcome);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("on screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The size comes from the layout done by the idle above; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// A hidden view's whole subtree is skipped, and empty TextViews print nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
