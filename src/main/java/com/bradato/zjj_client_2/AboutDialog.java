/*
 * A dialog with no title that shows the app name followed by the version from
 * AboutInfoActivity.getAppVersionName.
 */
package com.bradato.zjj_client_2;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.textView1)).setText(context.getString(R.string.app_name) + " " + AboutInfoActivity.getAppVersionName(context));
	}
}
