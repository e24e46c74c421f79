/*
 * Serializes small sets of key/value arguments into JSON request text. Each static builder creates
 * a fresh JSONObject, puts its pairs in argument order and returns toString(). A JSONException is
 * printed and turned into a null return, so callers must check for null. Keys are not checked for
 * duplicates: putting the same key twice keeps only the later value. Int values become JSON
 * numbers and string values become JSON strings. The output key order follows the JSONObject
 * implementation, not the call order.
 */
package com.jalnetra.btbike.util;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBuilder {

	
	/**
	 * 参数以json方式传递
	 * 
	 * @return jsonString
	 */
	public static String buildIntPair(String n1, int n1pre) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			// The value is stored as a JSON number, so ("page", 2) gives {"page":2}.
			contractJson.put(n1, n1pre);

			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	/**
	 * 参数以json方式传递
	 */
	public static String buildStringPair(String n1, String n1pre) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put(n1, n1pre);
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	
	/**
	 * Takes one string value and then two int values; the two int values are written unquoted.
	 */
	public static String buildMixedIntPairs(String n1, String n1pre, String n2, int n2pre, String n3, int n3pre) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put(n1, n1pre);
			contractJson.put(n2, n2pre);
			contractJson.put(n3, n3pre);
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	/**
	 * Same layout as buildMixedIntPairs except that the third value is a string, so only the
	 * middle pair is numeric.
	 */
	public static String buildMixedStringPairs(String n1, String n1pre, String n2, int n2pre, String n3, String n3pre) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put(n1, n1pre);
			contractJson.put(n2, n2pre);
			contractJson.put(n3, n3pre);
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	
	public static String buildTwoPairs(String n1, String n1pre, String n2, String n2pre
			) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put(n1, n1pre);
			contractJson.put(n2, n2pre);
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	public static String buildThreePairs(String n1, String n1pre, String n2, String n2pre, 
			String n3, String n3pre) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put(n1, n1pre);
			contractJson.put(n2, n2pre);
			contractJson.put(n3, n3pre);
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	public static String buildPairsWithArray(String n1, String n1pre, String n2, String n2pre, 
			String[][] p3) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put(n1, n1pre);
			contractJson.put(n2, n2pre);
			
			// Each row of p3 needs at least two elements: index 0 is the key and index 1 the
			// value. A shorter row throws ArrayIndexOutOfBoundsException, which the JSONException
			// catch does not handle. A row whose key repeats n1 or n2 replaces that earlier value.
			for (int i = 0; i < p3.length; i++) {
				 contractJson.put(p3[i][0],p3[i][1]);
			}
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	/**
	 * Builds one JSON object from the key/value rows of p3, and only the account_type value is
	 * stored as a number. A non-numeric account_type throws NumberFormatException, which escapes
	 * the JSONException catch.
	 */
	public static String buildOrderJson(String[][] p3) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			for (int i = 0; i < p3.length; i++) {
				if(p3[i][0].equals("account_type")){
				   contractJson.put(p3[i][0], Integer.parseInt(p3[i][1]));
				}else if(p3[i][0].equals("price")){
			       // A price that does not parse as a float throws NumberFormatException here, and
			       // that exception is not caught below.
			       DecimalFormat df = new DecimalFormat(".00");
				   String p;
				   p = df.format(Float.parseFloat(p3[i][1]));
				   System.out.println("p="+p);
				   contractJson.put(p3[i][0], p3[i][1]);
				}else{
			   contractJson.put(p3[i][0], p3[i][1]);
				}
			}
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}
	
	public static String buildLoginJson(String loginname, String verifycode) {
		String contractString = null;
		try {
			JSONObject contractJson = new JSONObject();
			contractJson.put("loginname", loginname);
			contractJson.put("verifycode", verifycode);
			// client is always sent as the string "1", not as a number.
			contractJson.put("client", "1");
			
			// 生成json字符串
			contractString = contractJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			contractString = null;
		}
		return contractString;
	}

	
}
