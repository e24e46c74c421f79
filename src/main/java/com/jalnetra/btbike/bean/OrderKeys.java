/*
 * JSON field names for rental orders; the bike number key reuses BikeKeys so both record types
 * name it the same way.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 订单的json字段名
 */
public class OrderKeys {
	public static final String idKey = "_id";
	public static final String bikeNumKey = BikeKeys.bikeNumKey;
	// 订单状态：0 骑行中，1 未付款，2 已付款，3 已关闭
	public static final String orderStatusKey = "order_status";
	/**
	 * Start and end times are read as plain text and shown as given in the rental detail list.
	 */
	public static final String timeStartKey = "time_start";
	public static final String timeEndKey = "time_end";
	public static final String pricePayKey = "price_pay";
}
