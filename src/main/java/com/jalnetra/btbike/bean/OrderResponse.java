/*
 * Each two-dimensional array holds one {key, value} pair per row, the same shape as BikeMap's askv
 * table. Lookups scan column 0 for a key and read column 1.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 列表回调的一行：{key, value}表，微信预支付参数表，失败时的错误信息
 */
public class OrderResponse {
	private boolean flag;
	private String[][] table;
	private String[][] grid;
	private String label;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String[][] getTable() {
		return table;
	}

	public void setTable(String[][] table) {
		this.table = table;
	}

	public String[][] getGrid() {
		return grid;
	}

	public void setGrid(String[][] grid) {
		this.grid = grid;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
