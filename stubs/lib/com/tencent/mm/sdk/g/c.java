/*
 * Stand-in for the WeChat pay SDK's API factory (com.tencent.mm.sdk.g.c; billing cannot be had).
 */
package com.tencent.mm.sdk.g;

import android.content.Context;

public class c {

	public static a a(Context context, String appId) {
		return new a(context);
	}
}
