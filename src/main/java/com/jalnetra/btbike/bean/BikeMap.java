/*
 * Serializable holder for a parsed bike map so it can travel as an intent extra; the values it
 * holds, such as the askv table, must be serializable too.
 */
package com.jalnetra.btbike.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description: 解析后的车辆信息，可随Intent传递
 */
public class BikeMap implements Serializable {
	private Map data;

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}
}
