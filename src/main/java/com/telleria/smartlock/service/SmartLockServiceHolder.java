/*
 * Process-wide holder through which code without a reference reaches the running SmartLockService;
 * the service sets itself in onCreate and clears itself in onDestroy.
 */
package com.telleria.smartlock.service;

/**
 * Holds the running SmartLockService for the screens; null while none runs.
 */
public class SmartLockServiceHolder {
	private static final SmartLockServiceHolder sInstance = new SmartLockServiceHolder();
	private volatile SmartLockService mService = null;

	public static SmartLockServiceHolder getInstance() {
		return sInstance;
	}

	public SmartLockService getService() {
		return mService;
	}

	void setService(SmartLockService service) {
		mService = service;
	}
}
