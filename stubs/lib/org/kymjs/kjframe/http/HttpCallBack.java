/*
 * Stand-in for KJFrame's HttpCallBack (org.kymjs.kjframe, not served by Maven Central).
 */
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

	public void onPreStart() {
	}

	public void onSuccess(String t) {
	}

	public void onFailure(int errorNo, String strMsg) {
	}
}
