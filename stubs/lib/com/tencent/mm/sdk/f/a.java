/*
 * Stand-in for the WeChat pay SDK's pay request (com.tencent.mm.sdk.f.a; billing cannot be had): the fields
 * PaySelectActivity.dowxPay sets, c appid, d partnerid, e prepayid, f noncestr, g timestamp, h package, i sign.
 */
package com.tencent.mm.sdk.f;

public class a {
	public String c;
	public String d;
	public String e;
	public String f;
	public String g;
	public String h;
	public String i;
}
