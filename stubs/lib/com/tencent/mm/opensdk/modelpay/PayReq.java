/*
 * Stand-in for the WeChat pay SDK's pay request (billing cannot be had): the fields that
 * PaySelectActivity.dowxPay and DepositChargeActivity.dowxPay set.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
