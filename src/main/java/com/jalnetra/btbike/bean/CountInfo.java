/*
 * Holds a version check result: a version code to compare against, the path to download the app
 * from, and an enabled flag.
 */
package com.jalnetra.btbike.bean;

/**
 * @Description: 版本信息：版本号与下载路径
 */
public class CountInfo {
	private boolean enabled;
	private int vcode;
	private String appPath;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getVcode() {
		return vcode;
	}

	public void setVcode(int vcode) {
		this.vcode = vcode;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
