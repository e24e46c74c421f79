/*
 * User profile parsed from login or passport-detail replies. When flag is true, MenuLoader copies
 * uid, uname, deposit, account type and menu ids from it into shared preferences.
 */
package com.jalnetra.btbike.bean;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @Description: 用户信息（登录、passport详情）
 */
public class ShopInfo {
	private boolean flag;
	private String uname;// loginname
	private String uid;// _id
	private String deposit;
	private String accountType;
	private String addon;
	/**
	 * Insertion-ordered set: a repeated menu id is kept once in its first position; e.g. adding a,
	 * b, a leaves [a, b].
	 */
	private Set<String> menuids = new LinkedHashSet<String>();

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUname() {
		return uname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAddon(String addon) {
		this.addon = addon;
	}

	public void addMenuid(String menuid) {
		menuids.add(menuid);
	}

	public Set<String> getMenuids() {
		return menuids;
	}
}
