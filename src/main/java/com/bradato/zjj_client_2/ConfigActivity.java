/*
 * Registers itself in ActivityList on create and removes itself on destroy, so
 * ActivityList.removeAllButShowing can finish it meanwhile. Every row gets a listener that starts
 * its target with an explicit intent, leaving this screen open beneath.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.znjj_client.utils.ActivityList;

/**
 * Screen opened by the main menu's gear. Its rows open SetActivity, AboutInfoActivity (the about
 * row also shows the version), PwdChangeActivity and AboutActivity.
 */
public class ConfigActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		ActivityList.activities.add(this);
		((TextView) findViewById(R.id.version)).setText(AboutInfoActivity.getAppVersionName(this));
		open(R.id.rl1, SetActivity.class);
		open(R.id.rl2, AboutInfoActivity.class);
		open(R.id.rl3, PwdChangeActivity.class);
		open(R.id.rl4, AboutActivity.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it; each call binds one row id to one
	 * target class.
	 */
	void open(int row, final Class<?> screen) {
		findViewById(row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConfigActivity.this, screen);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
}
