/*
 * Hosts a TimerListFragment in the R.id.center container, with a back button that finishes the
 * screen. onCreate records the area id currently held by MenuActivity and applies a slide-in
 * transition. It adds the fragment only on first creation.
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

public class TimeListActivity extends FragmentActivity {
	Button backButton;

	TimerListFragment timerListFragment;
	public static List<Area> areas;

	int select_areaId;
	LayoutInflater inflater;

	FragmentTransaction ft;
	FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelist_new);
		// Copied once at creation, so later changes to MenuActivity.areaid do not reach this
		// screen.
		select_areaId = MenuActivity.areaid;

		backButton = (Button) findViewById(R.id.deviceback);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		inflater = getLayoutInflater();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		fragmentManager = getSupportFragmentManager();
		// This transaction holds no operations, so committing it changes no fragments.
		fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
				.commit();

		timerListFragment = new TimerListFragment();

		ft = getSupportFragmentManager().beginTransaction();
		// A TimerListFragment is added into R.id.center unless the fragment manager restored one.
		if (savedInstanceState == null)
			ft.add(R.id.center, timerListFragment);
		ft.commit();

	}

}
