/*
 * Result holder: flag tells whether the server reported success, and label carries the message
 * shown when it did not.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 操作结果与失败信息
 */
public class ConnectInfo {
	private boolean flag;
	private String label;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
