/*
 * Carries one WeChat prepay order: the server's order id plus the fields that
 * DepositChargeActivity copies one-to-one into a PayReq. The order id is also handed to
 * WXPayEntryActivity so the later status query targets the same order. A null order id makes the
 * deposit screen refuse to pay.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 微信预支付订单，字段对应见JsonResponseParser.parsePrePay
 */
public class OrderDetail {
	/**
	 * Server-side order id; it is used for the status query after payment and is not sent to
	 * WeChat.
	 */
	private String orderId;
	private String packageValue;
	private String timeStamp;
	private String sign;
	private String partnerId;
	private String appId;
	private String prepayId;
	private String nonceStr;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}
}
