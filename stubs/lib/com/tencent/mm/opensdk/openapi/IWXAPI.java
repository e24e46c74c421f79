/*
 * Stand-in for the WeChat pay SDK's API (billing cannot be had): the members the app calls.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

	/** Registers the app id. */
	boolean registerApp(String appId);

	/** Takes the pay request and opens the app's payment result screen. */
	boolean sendReq(PayReq req);
}
