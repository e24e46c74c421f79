/*
 * Stand-in for hr.android.ble.smartlocck.widget.CustomPopupWindow (outside code): a PopupWindow.
 */
package hr.android.ble.smartlocck.widget;

import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {
}
