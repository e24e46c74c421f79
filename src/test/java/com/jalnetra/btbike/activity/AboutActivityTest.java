/*
 * Checks that each AboutActivity row opens its page, and that the update row reports either the
 * latest version or a newer one.
 */
package com.jalnetra.btbike.activity;

import static com.jalnetra.btbike.activity.LoginActivityTest.loaded;
import static org.junit.Assert.assertEquals;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;
import com.jalnetra.btbike.config.ApiUrls;

import org.junit.Test;

public class AboutActivityTest extends JobTestBase {

	@Test
	public void rowsOpenTheirPages() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		click(about, R.id.textView14);
		// follow starts the screen the row launched, and the page it loads must be the row's
		// configured address.
		assertEquals(ApiUrls.carGuideUrl, loaded(follow(about)));
		click(about, R.id.textView12);
		assertEquals(ApiUrls.agreementUrl, loaded(follow(about)));
		click(about, R.id.contact_lay);
		assertEquals(ApiUrls.aboutUrl, loaded(follow(about)));
	}

	@Test
	public void updateRowSaysLatest() {
		// With server version 1 there is nothing newer; the default version in the next test shows
		// the update bar instead.
		server.setVersion(1);
		AboutActivity about = start(AboutActivity.class);
		click(about, R.id.updata_lay);
		waitForToast("已经是最新版本");
	}

	@Test
	public void updateRowShowsBarWhenNewer() {
		AboutActivity about = start(AboutActivity.class);
		click(about, R.id.updata_lay);
		waitUntil(() -> shown(about, R.id.update_lay));
	}
}
