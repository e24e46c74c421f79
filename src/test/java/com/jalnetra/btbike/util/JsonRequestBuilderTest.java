/*
 * Checks how JsonRequestBuilder turns string pairs into JSON objects.
 */
package com.jalnetra.btbike.util;

import static org.junit.Assert.assertEquals;

import com.jalnetra.btbike.JobTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class JsonRequestBuilderTest extends JobTestBase {

	@Test
	public void orderJsonAccountTypeIsNumber() throws Exception {
		JSONObject o = new JSONObject(JsonRequestBuilder.buildOrderJson(new String[][] { { "uid", "7" },
				{ "price", "9.9" }, { "account_type", "2" } }));
		// account_type is written as a number, while the other values stay strings.
		assertEquals(2, o.get("account_type"));
		assertEquals("9.9", o.get("price"));
		assertEquals("7", o.get("uid"));
	}

	@Test
	public void pairsWithArrayRowsOverride() throws Exception {
		JSONObject o = new JSONObject(JsonRequestBuilder.buildPairsWithArray("uid", "1", "bikeid", "2",
				new String[][] { { "uid", "9" }, { "brand", "x" } }));
		// An array row overrides an earlier key in place, keeping that key's position, and new
		// keys are appended, as the toString order shows.
		assertEquals("{\"uid\":\"9\",\"bikeid\":\"2\",\"brand\":\"x\"}", o.toString());
	}
}
