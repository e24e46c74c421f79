/*
 * Reads and writes app state in the private "bike_info" preferences file named by
 * ApiUrls.preferencesName. Each method fetches the file anew, so nothing is cached here. Each
 * getter falls back to a fixed default when its key has never been written.
 */
package com.jalnetra.btbike.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: sharedPreferences 帮助类:登录标志、账户类型等。
 */
public class PrefsHelper {

	//是否是第一次打开的标志
	public static Boolean isFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first launch.
        return sp.getBoolean("first", true);
    }
	
	//是否已经登录
	public static Boolean isLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        return sp.getBoolean("login", false);
    }
	
	public static String getDeposit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        // The deposit is stored as a string and reads as "0" until setDeposit stores a value.
        return sp.getString("deposit", "0");
    }
	
	public static void setDeposit(Context context, String deposit) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deposit", deposit);
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }
	
	public static String getAccountType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        // Reads as an empty string when unset; getUid behaves the same way.
        return sp.getString("account_type", "").toString();
    }
	
	public static String getUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        return sp.getString("uid", "").toString();
    }
	
	public static String getUname(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        // Unlike the other string getters, this one returns null when no name is stored.
        return sp.getString("uname", null);
    }
	
	//直接保存是否登录状态
	public static void setLogin(Context context, Boolean login) {
        SharedPreferences sp = context.getSharedPreferences(ApiUrls.preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("login", login);
        editor.commit();
    }
	
}
