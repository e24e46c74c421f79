/*
 * Stand-in for KJFrame's PreferenceHelper (org.kymjs.kjframe, not served by Maven Central).
 */
package org.kymjs.kjframe.utils;

import android.content.Context;

public class PreferenceHelper {

	public static void write(Context context, String fileName, String key, boolean value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
