/*
 * Stand-in for the ZBar scanner's CaptureActivity (com.zbar.lib; the camera cannot be had): a plain screen
 * where the code is typed and returned as the "result" extra with RESULT_OK.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalnetra.btbike.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		final EditText editText = (EditText) findViewById(R.id.capture_edit);
		findViewById(R.id.capture_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", editText.getText().toString()));
				finish();
			}
		});
	}
}
