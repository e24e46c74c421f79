/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.jalnetra.btbike.callback;

/**
 * @Description: 返回是否成功的回调
 */
public interface BooleanCallback {
	void onResult(boolean result);
}
