/*
 * Stand-in for hr.android.ble.smartlocck.widget.MyLoadingDialog (outside code): a loading dialog.
 */
package hr.android.ble.smartlocck.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyLoadingDialog extends ProgressDialog {

	public MyLoadingDialog(Context context) {
		super(context);
		setMessage("加载中...");
		setCancelable(false);
	}
}
