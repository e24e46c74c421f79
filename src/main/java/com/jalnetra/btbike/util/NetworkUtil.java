/*
 * Reports whether an active network is available and shows a toast through ViewInject when none
 * is; it needs a Context to reach the connectivity service.
 */
package com.jalnetra.btbike.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.kymjs.kjframe.ui.ViewInject;

public class NetworkUtil {

	public boolean isNetworkAvailable(Context context){
		ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		
		if (null!=networkInfo&&networkInfo.isAvailable()) {	
				return true;
			}
		else {
			ViewInject.toast("当前网络不可用");
			return false;
		}
	}	
	
}
