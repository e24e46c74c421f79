/*
 * Drives the bike edit screen for bike A1001 as user 1003: it waits for the four field rows,
 * rejects a price that has text after the number, then accepts a plain number and checks what the
 * server stored.
 */
package com.jalnetra.btbike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.R;

import org.junit.Test;

public class BikeModifyActivityTest extends JobTestBase {

	@Test
	public void editedFieldIsSaved() throws Exception {
		BikeModifyActivity a = start(BikeModifyActivity.class, new Intent(app(), BikeModifyActivity.class)
				.putExtra("uid", "1003").putExtra("bikenum", "A1001").putExtra("bikeid", "2001"));
		LinearLayout fields = a.findViewById(R.id.lay_all);
		waitUntil(() -> fields.getChildCount() == 4);
		EditText price = fields.getChildAt(1).findViewById(R.id.btv2);
		assertEquals("2.00", price.getText().toString());
		// A price with trailing text is refused: the failure toast appears and the screen stays
		// open.
		price.setText("3元");
		click(a, R.id.button1);
		waitForToast("修改失败");
		assertFalse(a.isFinishing());
		price.setText("3");
		click(a, R.id.button1);
		waitForToast("修改成功");
		// The saved price comes back with two decimals, and fields that were not edited, such as
		// brand, keep their values.
		assertEquals("3.00", server.bike("A1001").getString("price_time"));
		assertEquals("捷安特", server.bike("A1001").getString("brand"));
	}
}
