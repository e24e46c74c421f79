package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.MainActivity;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.PrefsHelper;

import org.junit.Test;

public class LoginActivityTest extends JobTestBase {

	@Test
	public void rightCodeSavesUserAndOpensMain() {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText1)).setText("13900000003");
		click(login, R.id.textView1);
		waitUntil(() -> server.codeFor("13900000003") != null);
		((EditText) login.findViewById(R.id.editText2)).setText(server.codeFor("13900000003"));
		click(login, R.id.imageView4);
		waitUntil(() -> login.isFinishing());

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("uid"));
		assertEquals("1003", PrefsHelper.getUid(login));
		assertEquals("2", PrefsHelper.getAccountType(login));
		assertNotNull(login.getSharedPreferences("bike_info", 0).getStringSet("menuids", null));
	}
}
