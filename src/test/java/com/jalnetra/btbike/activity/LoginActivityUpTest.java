/*
 * Tests the alternate login screen for phone 13900000003. After asking for a code it waits for the
 * private loginInfo field to be filled, and a code that differs from the received one is refused
 * at once. It then logs in with the right code and checks the started MainActivity and the saved
 * menu ids.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.MainActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.ApiUrls;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginActivityUpTest extends JobTestBase {

	@Test
	public void loginIsSentOnlyWithTheReceivedCode() {
		String phone = "13900000003";
		LoginActivityUp up = start(LoginActivityUp.class);
		((EditText) up.findViewById(R.id.editText1)).setText(phone);
		click(up, R.id.textView1);
		// loginInfo is private, so it is read by reflection; its being set marks the code reply as
		// handled.
		waitUntil(() -> ReflectionHelpers.getField(up, "loginInfo") != null);
		EditText code = up.findViewById(R.id.editText2);
		code.setText(server.codeFor(phone) + "0");
		click(up, R.id.imageView4);
		assertEquals("请输入合法的验证码", ShadowToast.getTextOfLatestToast());
		code.setText(server.codeFor(phone));
		click(up, R.id.imageView4);
		waitUntil(() -> up.isFinishing());
		Intent next = shadowOf(up).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("uid"));
		assertEquals(new HashSet<>(Arrays.asList("51", "52")),
				app().getSharedPreferences(ApiUrls.preferencesName, 0).getStringSet("menuids", null));
		// After a successful login the server no longer holds a code for this phone.
		assertNull(server.codeFor(phone));
	}
}
