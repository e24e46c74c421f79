/*
 * Title-less dialog holding one text field and OK/Cancel buttons; callers read the field through
 * getEditText and attach their own click listeners, which must also dismiss the dialog because
 * this class sets none.
 */
package com.jalnetra.btbike.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jalnetra.btbike.R;

/**
 * 输入车编号对话框：一个输入框，确定和取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// The title feature must be requested before setContentView, or the window request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
	}

	public EditText getEditText() {
		return (EditText) findViewById(R.id.dialog_edit);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		findViewById(R.id.dialog_ok).setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		findViewById(R.id.dialog_cancel).setOnClickListener(listener);
	}
}
