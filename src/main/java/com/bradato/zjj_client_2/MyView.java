/*
 * Static UI helpers: a dp-to-pixel conversion, a one-button alert, a waiting dialog and a file row
 * view. The dialogs call show() before setting their content, so the AlertDialog has installed its
 * own layout, which setContentView then replaces with the custom one.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

public class MyView {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showAlertView(Context context, String msg) {
		showAlertView(context, msg, null);
	}

	/**
	 * 提示框, 点确定后关闭并执行listener
	 */
	public static void showAlertView(Context context, String msg, final View.OnClickListener listener) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// A non-Activity context has no window token, so the dialog becomes an overlay window:
		// TYPE_APPLICATION_OVERLAY from O on, TYPE_SYSTEM_ALERT before. That needs the overlay
		// permission.
		if (!(context instanceof Activity))
			dlg.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dlg.show();
		// A touch outside does not close it; only the OK button or Back does.
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The dialog is already dismissed when the listener runs; a null listener just
				// closes it.
				if (listener != null)
					listener.onClick(v);
			}
		});
		((TextView) window.findViewById(R.id.textView1)).setText(msg);
	}

	/**
	 * 等待提示框, 由调用者关闭
	 */
	public static AlertDialog showTipView(Context context, String msg) {
		// No window type is set here, so unlike showAlertView this needs an Activity context to
		// show.
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.tipdiolag);
		((TextView) window.findViewById(R.id.textView)).setText(msg);
		return dlg;
	}

	public static View getMp3ListView(Context context, File mp3, View.OnClickListener listener) {
		// Inflated without a parent; the caller adds it to a container.
		View view = LayoutInflater.from(context).inflate(R.layout.mp3_list, null);
		((TextView) view.findViewById(R.id.path)).setText(mp3.getPath());
		((TextView) view.findViewById(R.id.size)).setText(Formatter.formatFileSize(context, mp3.length()));
		// The same listener handles a click anywhere on the row.
		view.setOnClickListener(listener);
		return view;
	}
}
