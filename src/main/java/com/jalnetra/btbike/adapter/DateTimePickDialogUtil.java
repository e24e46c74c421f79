/*
 * Shows a dialog with stacked date and time pickers preset from a text time, and on OK writes the
 * chosen time back to a TextView in the same pattern. Parsing and formatting share one
 * SimpleDateFormat, so text written by one dialog can be read back by the next.
 */
package com.jalnetra.btbike.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，时间格式如 "2013年9月3日 14:44"
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;
	/**
	 * The locale is fixed so the Chinese pattern parses and formats the same way on every device.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 HH:mm",
			Locale.CHINA);

	/**
	 * @param initDateTime 对话框打开时选中的时间；读不出时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框，点确定后把选中的时间写入 inputDate
	 */
	public void dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		// On a parse failure the calendar keeps the current time, so the pickers open at now.
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar months and DatePicker months are both zero-based, so no adjustment is needed;
		// e.g. September is 8 in both.
		datePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The title shows the initial text as given, even when it could not be parsed.
		new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds carry over from Calendar.getInstance, but the output pattern
						// drops them.
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getHour(),
								timePicker.getMinute());
						inputDate.setText(format.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
