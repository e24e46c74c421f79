/*
 * JSON field names read from deposit records, such as the unpaid row passed to the deposit payment
 * screen.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 押金记录的json字段名
 */
public class AccountKeys {
	public static final String idKey = "_id";
	public static final String priceKey = "price";
	public static final String addonKey = "addon";
}
