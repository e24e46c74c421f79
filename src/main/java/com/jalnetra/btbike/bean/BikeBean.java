package com.jalnetra.btbike.bean;

/**
 * @Description: 车辆信息回调的错误信息
 */
public class BikeBean {
	private String value;

	public void setValue(String value) {
		this.value = value;
	}
}
