package com.jalnetra.btbike.bean;

/**
 * @Description: 版本信息：版本号与下载路径
 */
public class CountInfo {
	private boolean enabled;
	private int count;
	private String text;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
