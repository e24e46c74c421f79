/*
 * Tests the phone-and-code login screen: textView1 asks for a code and starts a 60-second
 * countdown, imageView4 submits, and the help and licence links open web pages. The happy path
 * reads the code the server issued and submits it. It then checks that MainActivity gets the uid,
 * and that the uid, account type and menu ids were saved. Other tests cover a wrong code, input
 * that is too short, the countdown and a retry after a failed code request.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.MainActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.ApiUrls;
import com.jalnetra.btbike.config.PrefsHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTestBase {

	@Test
	public void rightCodeSavesUserAndOpensMain() {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText1)).setText("13900000003");
		click(login, R.id.textView1);
		// The code request is asynchronous, so the test waits until the server has issued a code
		// for this number.
		waitUntil(() -> server.codeFor("13900000003") != null);
		((EditText) login.findViewById(R.id.editText2)).setText(server.codeFor("13900000003"));
		click(login, R.id.imageView4);
		waitUntil(() -> login.isFinishing());

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("uid"));
		assertEquals("1003", PrefsHelper.getUid(login));
		assertEquals("2", PrefsHelper.getAccountType(login));
		// menuids is stored in the bike_info preferences, and only its presence is checked.
		assertNotNull(login.getSharedPreferences("bike_info", 0).getStringSet("menuids", null));
	}

	private static LoginActivity typed(String phone, String code) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText1)).setText(phone);
		((EditText) login.findViewById(R.id.editText2)).setText(code);
		return login;
	}

	@Test
	public void wrongCodeToasts() {
		LoginActivity login = typed("13800000001", "");
		click(login, R.id.textView1);
		waitUntil(() -> server.codeFor("13800000001") != null);
		((EditText) login.findViewById(R.id.editText2)).setText(server.codeFor("13800000001") + "0");
		click(login, R.id.imageView4);
		waitForToast("验证码错误！ ");
		assertFalse(login.isFinishing());
	}

	@Test
	public void shortPhoneOrCodeIsRefused() {
		// A ten-digit phone is refused before any request and leaves the code button enabled;
		// submitting then adds a second toast.
		LoginActivity login = typed("1380000000", "1234");
		click(login, R.id.textView1);
		assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.textView1).isEnabled());
		click(login, R.id.imageView4);
		assertEquals(2, ShadowToast.shownToastCount());
		// A three-digit code is refused with its own message.
		login = typed("13800000001", "123");
		click(login, R.id.imageView4);
		assertEquals("请输入合法的验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countdownReenablesAfter60s() {
		LoginActivity login = typed("13800000001", "");
		click(login, R.id.textView1);
		// The button shows the seconds left and stays disabled while it counts.
		assertEquals("60秒", text(login, R.id.textView1));
		assertFalse(login.findViewById(R.id.textView1).isEnabled());
		idle(1);
		assertEquals("59秒", text(login, R.id.textView1));
		idle(57);
		assertFalse(login.findViewById(R.id.textView1).isEnabled());
		// After 1 + 57 seconds it is still disabled. Four more seconds, past the 60, restore the
		// original label and enable it, and getcodeNum is back to 0.
		idle(4);
		assertEquals("获取验证码", text(login, R.id.textView1));
		assertTrue(login.findViewById(R.id.textView1).isEnabled());
		assertEquals(0, login.getcodeNum);
	}

	@Test
	public void failedCodeRequestIsRetriedOnce() {
		// Points the code request at a failing path, clicks, then restores the URL. The retry goes
		// to the restored URL and succeeds, and getcodeNum counts the two attempts.
		String url = ApiUrls.verifyCodeUrl;
		ApiUrls.verifyCodeUrl = server.url() + "/m/none";
		LoginActivity login = typed("13800000001", "");
		login.findViewById(R.id.textView1).performClick();
		ApiUrls.verifyCodeUrl = url;
		waitUntil(() -> server.codeFor("13800000001") != null);
		assertEquals(2, login.getcodeNum);
	}

	@Test
	public void helpAndLicenceOpenTheirPages() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.help_tv);
		assertEquals(ApiUrls.carGuideUrl, loaded(follow(login)));
		click(login, R.id.license_tv);
		assertEquals(ApiUrls.agreementUrl, loaded(follow(login)));
	}

	/**
	 * Moves the main looper's clock forward by s seconds and runs every task due in that span.
	 */
	private static void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	/**
	 * Returns the last URL loaded into webView1 of the given screen; it is package-visible.
	 */
	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
	}
}
