/*
 * Fetches the passport detail for a uid and, on a successful reply, overwrites the cached user
 * fields in the app's shared preferences. The request is asynchronous, so callers continue before
 * the stored values change. loadMenu makes the same call.
 */
package com.jalnetra.btbike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnetra.btbike.adapter.ApiClient;
import com.jalnetra.btbike.bean.ShopInfo;
import com.jalnetra.btbike.config.ApiUrls;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * @Description: 从服务器重新获取用户信息（押金、账户类型、菜单），保存到本地
 */
public class MenuLoader {

	public void load(final Context context, String uid) {
		ApiClient.getHttp().post(ApiUrls.passportDetailUrl,
				ApiClient.buildParams(JsonRequestBuilder.buildStringPair("uid", uid)), new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String rep = ApiClient.getResult(t);
						ShopInfo info = rep == null ? null : JsonResponseParser.parsePassport(rep);
						// Parse failures and false flags only log, leaving the stored values as
						// they were.
						if (info == null || !info.getFlag()) {
							Log.i("btbike", "更新用户信息失败");
							return;
						}
						SharedPreferences.Editor edit = context.getSharedPreferences(ApiUrls.preferencesName,
								Context.MODE_PRIVATE).edit();
						edit.putString("uid", info.getUid());
						edit.putString("uname", info.getUname());
						edit.putString("deposit", info.getDeposit());
						edit.putString("account_type", info.getAccountType());
						edit.putStringSet("menuids", info.getMenuids());
						edit.commit();
					}
				});
	}

	public void loadMenu(Context context, String uid) {
		load(context, uid);
	}
}
