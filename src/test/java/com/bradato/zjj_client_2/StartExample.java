package com.bradato.zjj_client_2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: logs in to the control center on 127.0.0.1:${port} and prints the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("0", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1").putString("port", System.getProperty("port", "29190")).commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestBase.type(main, R.id.name, System.getProperty("user", "admin"));
		AppTestBase.type(main, R.id.pwd, System.getProperty("password", "123456"));
		main.findViewById(R.id.login).performClick();
		final Intent[] next = new Intent[1];
		// Stops waiting when login either starts the next activity or finishes. If it only
		// finishes, next[0] stays null and the menu is built without that intent.
		AppTestBase.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null || main.isFinishing());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next[0]).setup().get();
		AppTestBase.waitFor(() -> ((TextView) menu.findViewById(R.id.message)).length() > 0);
		int[] ids = { R.id.tvAdmin, R.id.tvLogSytle, R.id.area, R.id.message, R.id.scene1, R.id.scene2, R.id.scene3 };
		for (int id : ids)
			System.out.println(menu.getResources().getResourceEntryName(id) + ": " + ((TextView) menu.findViewById(id)).getText());
	}
}
