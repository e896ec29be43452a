/*
 * Hosts a MessageFragment in the R.id.center container under a back button that finishes the
 * activity. On creation it copies the selected area id from MenuActivity.areaid, sets the slide
 * transition and adds the fragment only on a fresh start.
 */
package com.bradato.zjj_client_2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bradato.model.Area;

import java.util.List;

public class MessageListActivity extends FragmentActivity{

	FragmentManager fragmentManager;
	FragmentTransaction ft;
	MessageFragment messageFragment;
	LayoutInflater inflater;
	//静态变量：所有的区域列表
	public static List<Area> areas;
	int select_areaId;
	Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist_new);
		// A primitive copy taken once here; later changes to MenuActivity.areaid do not reach this
		// activity.
		select_areaId = MenuActivity.areaid;
		backButton = (Button) findViewById(R.id.deviceback);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inflater = getLayoutInflater();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		fragmentManager = getSupportFragmentManager();
		// This transaction carries only custom animations and no fragment operation; the add below
		// runs in a separate transaction without them.
		fragmentManager.beginTransaction()
		.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).commit();
		// A MessageFragment is added to R.id.center unless the fragment manager restored one.
		messageFragment = new MessageFragment();
		ft = getSupportFragmentManager().beginTransaction();
		if (savedInstanceState == null)
			ft.add(R.id.center, messageFragment);
		// On recreation nothing was added, so an empty transaction is committed and the fragment
		// built above stays unattached.
		ft.commit();
	}
}
