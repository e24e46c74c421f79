/*
 * Wraps a string-to-string map in a Serializable type so it can be put into an intent extra.
 */
package com.jalnetra.btbike.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description: 锁id与密码，传给开锁界面
 */
public class SendKVMapData implements Serializable {
	private Map<String, String> params;

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
