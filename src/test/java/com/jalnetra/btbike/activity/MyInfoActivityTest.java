/*
 * Tests the profile screen for a dealer (1003) and a plain user (1001). It checks the phone and
 * deposit shown, which menu blocks are visible, the screen each entry starts, and logging out.
 * open() clicks an entry and returns the intent it started.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.PrefsHelper;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyInfoActivityTest extends JobTestBase {

	private static Intent open(MyInfoActivity a, int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsInfoAndLogsOut() throws Exception {
		loggedInAs("1003");
		MyInfoActivity a = start(MyInfoActivity.class);
		assertEquals("13900000003", text(a, R.id.textView4));
		assertEquals("0.00", text(a, R.id.deps_tv));
		assertTrue(shown(a, R.id.clgl_lay) && shown(a, R.id.busi_lay) && shown(a, R.id.dhcl_lay));
		// Logging out calls exit. A SecurityManager that records the status and throws instead of
		// exiting keeps the test JVM running, and the old manager is restored in finally.
		SecurityManager old = System.getSecurityManager();
		int[] exit = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			click(a, R.id.imageView8);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The exit runs inside a task on the looper, so the SecurityException comes out of
			// waitUntil.
			assertThrows(SecurityException.class, () -> waitUntil(() -> false));
		} finally {
			System.setSecurityManager(old);
		}
		// Exit status 0 was requested, and the login flag is cleared.
		assertEquals(0, exit[0]);
		assertFalse(PrefsHelper.isLogin(a));
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		loggedInAs("1003");
		MyInfoActivity a = start(MyInfoActivity.class);
		int[] ids = {R.id.imageView6, R.id.imageView10, R.id.imageView3, R.id.about_down_lay, R.id.imageView4};
		Class<?>[] to = {HelpActivity.class, CareLockMoreActivity.class, DepositListActivity.class, AboutActivity.class,
				CareTakerActivity.class};
		for (int i = 0; i < ids.length; i++)
			assertEquals(to[i].getName(), open(a, ids[i]).getComponent().getClassName());
		Intent own = open(a, R.id.imageView2), other = open(a, R.id.imageView_dhcl);
		assertEquals(OrderCenterActivity.class.getName(), own.getComponent().getClassName());
		// The own-orders intent carries flags value 10, while the other-return intent carries
		// IS_OTHER_RETURN set to true.
		assertEquals(10, own.getFlags());
		assertEquals(OrderCenterActivity.class.getName(), other.getComponent().getClassName());
		assertTrue(other.getBooleanExtra("IS_OTHER_RETURN", false));
	}

	@Test
	public void plainUserSeesNoDealerMenusAndOpensAbout() throws Exception {
		loggedInAs("1001");
		MyInfoActivity a = start(MyInfoActivity.class);
		// A plain user sees none of the dealer blocks, but the upper about entry is visible.
		assertFalse(shown(a, R.id.busi_lay) || shown(a, R.id.dhcl_lay) || shown(a, R.id.clgl_lay));
		assertTrue(shown(a, R.id.about_up_lay));
		assertEquals(AboutActivity.class.getName(), open(a, R.id.about_up_lay).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), open(a, R.id.imageView7).getComponent().getClassName());
	}
}
