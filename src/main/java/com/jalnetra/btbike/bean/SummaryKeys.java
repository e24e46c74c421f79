/*
 * JSON field names for dealer bike statistics: counts, distance and money totals, with the bike
 * number key shared with BikeKeys.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 经销商车辆统计的json字段名
 */
public class SummaryKeys {
	public static final String idKey = "_id";
	public static final String bikeNumKey = BikeKeys.bikeNumKey;
	public static final String bikeCountKey = "bike_count";
	public static final String totalCountKey = "total_count";
	public static final String totalKmKey = "total_km";
	public static final String totalMoneyKey = "total_money";
}
