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
	private Set<String> menuids = new LinkedHashSet<String>();

	public void setEnabled(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setName(String uname) {
		this.uname = uname;
	}

	public String getUname() {
		return uname;
	}

	public void setAddress(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setTitle(String deposit) {
		this.deposit = deposit;
	}

	public String getTitle() {
		return deposit;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setNote(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setCode(String addon) {
		this.addon = addon;
	}

	public void addTag(String menuid) {
		menuids.add(menuid);
	}

	public Set<String> getMenuids() {
		return menuids;
	}
}
