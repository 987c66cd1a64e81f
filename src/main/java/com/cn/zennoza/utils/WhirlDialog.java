/*
 * Keeps at most one loading Dialog in a static field. openDialog dismisses any earlier dialog
 * before showing a new customprogressdialog with the message. closeDialog dismisses the dialog and
 * forgets it.
 */
package com.cn.zennoza.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cn.zennoza.R;

/**
 * 加载中对话框，同一时间只有一个
 */
public class WhirlDialog {

	/**
	 * Holds the last opened dialog, and with it the context it was created from, until closeDialog
	 * runs.
	 */
	private static Dialog dialog;

	public static Dialog openDialog(Context context, String msg) {
		closeDialog();
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.customprogressdialog);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_text3);
		// A null message shows the default "loading..." text; createLoadingDialog relies on this.
		tv.setText(msg == null ? "加载中..." : msg);
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context) {
		return openDialog(context, null);
	}

	public static void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
