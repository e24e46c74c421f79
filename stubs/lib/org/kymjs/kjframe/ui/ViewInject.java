/*
 * Stand-in for KJFrame's ViewInject (org.kymjs.kjframe, not served by Maven Central): toasts and a progress
 * dialog, only the members this app calls.
 */
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ViewInject {

	/** The activity last created or resumed through KJActivity. */
	public static Activity current;

	public static void toast(String msg) {
		Context context = current != null && !current.isFinishing() ? current : ActivityThread.currentApplication();
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog getprogress(Activity aty, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(aty);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
