/*
 * Holds one lazily created KJHttp shared by all callers, plus helpers that wrap a JSON string as a
 * request body and turn a blank reply body into null. The other getter and decode names all
 * delegate to these, so they behave the same.
 */
package com.jalnetra.btbike.adapter;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * @Description: 网络请求的公共入口：共用的KJHttp，json请求体，回调内容
 */
public class ApiClient {

	private static KJHttp http;

	/**
	 * Synchronized so that concurrent first calls still create only one client.
	 */
	public static synchronized KJHttp getHttp() {
		if (http == null) {
			http = new KJHttp();
		}
		return http;
	}

	public static KJHttp getClient() {
		return getHttp();
	}

	public static KJHttp getInstance() {
		return getHttp();
	}

	public static KJHttp getKJHttp() {
		return getHttp();
	}

	// json字符串作为请求体
	public static HttpParams buildParams(String json) {
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		return params;
	}

	public static HttpParams toHttpParams(String json) {
		return buildParams(json);
	}

	// 回调的json字符串，为空时返回null
	public static String decodeResult(String body) {
		// Whitespace-only bodies count as empty, so callers need only a null check; e.g. "  "
		// returns null.
		if (body == null || body.trim().length() == 0) {
			return null;
		}
		return body;
	}

	public static String extractResult(String body) {
		return decodeResult(body);
	}

	public static String readResult(String body) {
		return decodeResult(body);
	}

	public static String getResult(String body) {
		return decodeResult(body);
	}

	public static String parseResponse(String body) {
		return decodeResult(body);
	}

	public static String decodeResponse(String body) {
		return decodeResult(body);
	}
}
