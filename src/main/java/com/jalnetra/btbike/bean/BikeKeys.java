/*
 * JSON field names for bike records, shared by parsers, intents and the other key classes such as
 * OrderKeys and SummaryKeys.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 车辆信息的json字段名
 */
public class BikeKeys {
	// 车辆id
	public static final String idKey = "bikeid";
	// 车编号
	public static final String bikeNumKey = "bike_num";
	/**
	 * Alias with the same value, so either name reads the same field.
	 */
	public static final String numKey = bikeNumKey;
	// 车辆状态：1 等待租用，2 骑行中
	public static final String bikeStatusKey = "status";
	/**
	 * Alias of bikeStatusKey with the same value.
	 */
	public static final String statusKey = bikeStatusKey;
	// 正在骑行的用户uid
	public static final String dealerIdKey = "ride_uid";
	// 是否为经销商投放：1 是
	public static final String isDealerOKey = "is_dealer_o";
	// 押金
	public static final String priceDepositKey = "price_deposit";
	// 品牌
	public static final String attachKey = "brand";
	// 计时价格
	public static final String priceTimeKey = "price_time";
	// 锁id与密码
	public static final String lockIdKey = "lock_id";
	public static final String lockPasswordKey = "lock_pwd";
}
