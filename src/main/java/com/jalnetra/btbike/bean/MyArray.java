/*
 * Wraps a two-dimensional string table so it can be passed as a Serializable intent extra.
 */
package com.jalnetra.btbike.bean;

import java.io.Serializable;

/**
 * @Description: 可随Intent传递的二维表
 */
public class MyArray implements Serializable {
	private String[][] table;

	public String[][] getTable() {
		return table;
	}

	public void setTable(String[][] table) {
		this.table = table;
	}
}
