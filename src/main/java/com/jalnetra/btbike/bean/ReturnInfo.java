/*
 * Holds a verification-code reply: a success flag and the code, which stays null until set.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 验证码回调
 */
public class ReturnInfo {
	private boolean flag;
	private String code;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
