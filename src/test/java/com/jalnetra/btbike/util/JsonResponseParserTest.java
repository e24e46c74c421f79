/*
 * Checks JsonResponseParser against small hand-built replies of the form {status, info}. NO is a
 * failed reply carrying an error, and ok() wraps a given info object in a successful one. The
 * tests cover how each parser reports a false status and which incomplete inputs give null. They
 * also cover the shapes produced for app-show fields, order details, paged item lists, version
 * codes and plain results.
 */
package com.jalnetra.btbike.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnetra.btbike.JobTestBase;
import com.jalnetra.btbike.bean.ConnectInfo;
import com.jalnetra.btbike.bean.CountInfo;
import com.jalnetra.btbike.bean.OrderResponse;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonResponseParserTest extends JobTestBase {

	private static final String NO = "{\"status\":false,\"info\":{\"error\":\"e\"}}";

	private static String ok(String info) {
		return "{\"status\":true,\"info\":" + info + "}";
	}

	@Test
	public void falseStatus() {
		// Each parser reports a false status in its own shape. App-show gives an empty map, and
		// order detail maps error to its text. The item list holds one entry with a false flag and
		// the error as label, and parseResult gives a false ConnectInfo with that label.
		assertTrue(JsonResponseParser.parseAppShow(NO).isEmpty());
		assertEquals("e", JsonResponseParser.parseOrderDetail(NO).get("error"));
		List<OrderResponse> l = JsonResponseParser.parseItemList(NO);
		assertFalse(l.get(0).getFlag());
		assertEquals("e", l.get(0).getLabel());
		ConnectInfo r = JsonResponseParser.parseResult(NO);
		assertFalse(r.getFlag());
		assertEquals("e", r.getLabel());
	}

	@Test
	public void missingKeysGiveNull() {
		// Null comes from a failure without an error, a success without info, a bare numeric
		// vcode, a reply without status, and app-show data whose runorder object is empty.
		assertNull(JsonResponseParser.parseAppShow("{\"status\":false,\"info\":{}}"));
		assertNull(JsonResponseParser.parseResult("{\"status\":true}"));
		assertNull(JsonResponseParser.parseVcode(ok("{\"vcode\":3}")));
		assertNull(JsonResponseParser.parseItemList("{}"));
		assertNull(JsonResponseParser.parseAppShow(ok("{\"appshow_key_field\":[],\"appshow_key_modify\":[],"
				+ "\"appshow_key_value\":{\"runorder\":{}}}")));
	}

	@Test
	public void appShowRunorder() {
		Map m = JsonResponseParser.parseAppShow(ok("{\"appshow_key_field\":[{\"brand\":\"品牌\"}],"
				+ "\"appshow_key_modify\":[{\"price_time\":\"价格\"}],\"appshow_key_value\":{\"brand\":\"B\","
				+ "\"runorder\":{\"_id\":\"9\",\"bike_num\":\"A\"},\"price_time\":\"2\"}}"));
		// runorderid copies runorder's _id, and runorder becomes key/value rows in source order.
		assertEquals("9", m.get("runorderid"));
		assertArrayEquals(new String[][] { { "_id", "9" }, { "bike_num", "A" } }, (String[][]) m.get("runorder"));
		// askv walks appshow_key_value in order and leaves a null row at the position runorder
		// held.
		assertArrayEquals(new String[][] { { "brand", "B" }, { null, null }, { "price_time", "2" } }, (String[][]) m.get("askv"));
		// Each ask row is key, label from appshow_key_field, then value; askm does the same for
		// appshow_key_modify.
		assertArrayEquals(new String[] { "brand", "品牌", "B" }, ((String[][]) m.get("ask"))[0]);
		assertArrayEquals(new String[] { "price_time", "价格", "2" }, ((String[][]) m.get("askm"))[0]);
	}

	@Test
	public void orderDetailReadsEveryKeyInOrder() {
		Map<String, Object> m = JsonResponseParser.parseOrderDetail(ok("{\"order\":{\"_id\":\"1\",\"bike_num\":\"A\","
				+ "\"order_status\":\"0\",\"status\":\"x\"}}"));
		// All four order keys are kept, including status, which also names the reply's top-level
		// key.
		assertEquals(4, m.size());
		assertEquals("1A0x", "" + m.get("_id") + m.get("bike_num") + m.get("order_status") + m.get("status"));
	}

	@Test
	public void itemListCountZeroIsEmpty() {
		// A count of 0 gives an empty list even though data holds an item.
		assertTrue(JsonResponseParser.parseItemList(ok("{\"page_info\":{\"count\":0,\"data\":[{\"_id\":\"1\"}]}}")).isEmpty());
	}

	@Test
	public void itemListPrepayGrid() {
		List<OrderResponse> l = JsonResponseParser.parseItemList(ok("{\"page_info\":{\"count\":2,\"data\":["
				+ "{\"_id\":\"1\",\"weixin_prepay_kargs\":{\"appid\":\"w\",\"prepayid\":\"p\"}},{\"_id\":\"2\"}]}}"));
		// A weixin_prepay_kargs object becomes the entry's grid and still appears as a key in its
		// table; an entry without it has a null grid.
		assertArrayEquals(new String[][] { { "appid", "w" }, { "prepayid", "p" } }, l.get(0).getGrid());
		assertEquals("weixin_prepay_kargs", l.get(0).getTable()[1][0]);
		assertNull(l.get(1).getGrid());
		assertArrayEquals(new String[][] { { "_id", "2" } }, l.get(1).getTable());
	}

	@Test
	public void vcodeFromNumericString() {
		CountInfo c = JsonResponseParser.parseVcode(ok("{\"vcode\":\"12\",\"app_path\":\"/a.apk\"}"));
		// vcode is read from a numeric string, unlike the bare number in missingKeysGiveNull,
		// which yields null.
		assertEquals(12, c.getVcode());
		assertEquals("/a.apk", c.getAppPath());
	}

	@Test
	public void resultTrue() {
		ConnectInfo r = JsonResponseParser.parseResult(ok("{}"));
		assertTrue(r.getFlag());
		// A success with empty info gives a true flag and no label.
		assertNull(r.getLabel());
	}
}
