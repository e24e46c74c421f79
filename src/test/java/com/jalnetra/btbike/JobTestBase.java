/*
 * Gives each test a freshly reset backend server and helpers to drive activities on Robolectric's
 * paused main looper. Tests log a user in through shared preferences, start activities fully set
 * up, click views, and wait on conditions while idling the looper so that callbacks posted from
 * network threads run. With start and follow a test plays the host's part in launching the next
 * activity.
 */
package com.jalnetra.btbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnetra.btbike.config.ApiUrls;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/** Runs each job against the backend stand-in on loopback, re-seeded before every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start();
		server.reset();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves the user as LoginActivity does after a right code. */
	protected void loggedInAs(String uid) throws Exception {
		JSONObject u = server.user(uid);
		// Menu ids are stored as a string set; a user with no menuids array gets an empty set.
		java.util.Set<String> menuids = new java.util.HashSet<>();
		JSONArray m = u.optJSONArray("menuids");
		for (int i = 0; m != null && i < m.length(); i++) {
			menuids.add(m.getString(i));
		}
		app().getSharedPreferences(ApiUrls.preferencesName, 0).edit().putString("uid", uid)
				.putString("uname", u.getString("loginname")).putString("deposit", u.getString("deposit"))
				.putString("account_type", u.getString("account_type")).putStringSet("menuids", menuids)
				.putBoolean("login", true).commit();
	}

	/** Idles the main looper until the condition holds, letting HTTP replies arrive; fails after 10 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Uses a wall-clock deadline because the looper is idled, not advanced, and HTTP replies
		// arrive on other threads in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check so callbacks posted since the last round run first; a
			// condition already true returns after one idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The short sleep gives network threads time to post their results to the main
				// looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so once a newer toast appears an earlier one with the
		// same text no longer counts.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is on
		// screen.
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** Starts the activity that the given one started last, as the host would. */
	protected static Activity follow(Activity from) throws Exception {
		// Takes and removes the next recorded start; if nothing was started, next is null and this
		// throws a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
