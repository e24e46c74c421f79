/*
 * Holds an order placement reply: whether it succeeded and the server's message.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 下单回调
 */
public class ResultInfo {
	private boolean success;
	private String message;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
