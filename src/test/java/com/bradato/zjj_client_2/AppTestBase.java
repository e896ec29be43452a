/*
 * Base for the app's Robolectric tests. Before each test a fresh ControlCenter loaded from
 * home.json is started, and the shared preferences are set up before any activity runs. After the
 * test the port is set to -1, the center is stopped and the socket gets up to 3 s to close.
 * Helpers act as a user does and pump the main looper so results posted there arrive. login drives
 * MainActivity; openMenu, gear, fromGear and next chain the screens that follow.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.TcpSocket;

import controlcenter.ControlCenter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the control-center stand-in on a free port, points preferences ip/port at it and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ControlCenter center;
	protected Context app;

	@Before
	public void startCenter() throws Exception {
		// Reset before the test as well as after, so a teardown that failed does not leak a socket
		// or a login into the next test.
		resetStatics();
		// Port 0 asks for any free port; getPort reads the real one back.
		center = new ControlCenter(0, new File("stubs/controlcenter/home.json"));
		center.start();
		app = RuntimeEnvironment.getApplication();
		// Set here because MainActivity.onCreate has not run yet; the same file name "0" means
		// onCreate later reopens these preferences.
		MainActivity.preferences = app.getSharedPreferences("0", Context.MODE_PRIVATE);
		MainActivity.preferences.edit().putString("ip", "127.0.0.1").putString("port", String.valueOf(center.getPort())).commit();
	}

	@After
	public void stopCenter() throws Exception {
		MainActivity.cmdAutolog = null;
		MainActivity.preferences.edit().putString("port", "-1").commit();
		center.stop();
		// Gives TcpSocket up to 3 s to drop its socket, polling every 20 ms, and goes on even if
		// the socket is still set.
		long end = System.currentTimeMillis() + 3000;
		while (TcpSocket.socket != null && System.currentTimeMillis() < end) Thread.sleep(20);
		resetStatics();
	}

	static void resetStatics() throws Exception {
		TcpSocket.socket = null;
		TcpSocket.response_from_server = null;
		TcpSocket.isWlan = false;
		// These fields are private, hence the reflection.
		setStatic(TcpSocket.class, "tcpSocket", null);
		setStatic(com.bradato.utils.ZnjjServerSocket.class, "socket", null);
		ActivityList.activities.clear();
		MainActivity.cmdAutolog = null;
		MenuActivity.areaid = 0;
		MenuActivity.areaMap.clear();
	}

	/**
	 * Static fields only: the null target in f.set needs no instance.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Checked only while the condition is false, so a met condition never fails, and the
			// test stops after 10 s.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle so work posted by the step that met the condition also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The message of the alert (MyView.showAlertView) showing now, or null. */
	protected static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts; other dialogs, which lack textView1, give
		// null.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.textView1);
		return t == null ? null : t.getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen as a user does and returns the intent that opens the menu. */
	protected Intent login(String name, String pwd) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.name, name);
		type(main, R.id.pwd, pwd);
		// The click starts the login thread; the MenuActivity intent appears only after the reply
		// is posted back.
		main.findViewById(R.id.login).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				// Drains every started intent, keeping the one for MenuActivity and skipping the
				// rest.
				while ((i = shadowOf(main).getNextStartedActivity()) != null)
					if (i.getComponent().getClassName().equals(MenuActivity.class.getName())) next[0] = i;
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for an activity of that class to be started and returns its intent. */
	protected Intent started(final Class<?> c) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			// Reads from the application's shadow, so it sees activities started from any context.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (c.getName().equals(i.getComponent().getClassName())) next[0] = i;
			return next[0] != null;
		});
		return next[0];
	}

	/** Logs in as the stand-in's user and opens the main menu. */
	protected MenuActivity openMenu() throws Exception {
		return Robolectric.buildActivity(MenuActivity.class, login("admin", "123456")).setup().get();
	}

	/** Presses the menu's gear and starts the ConfigActivity it opens. */
	protected static ConfigActivity gear(MenuActivity menu) {
		click(menu.findViewById(R.id.set));
		return next(menu, ConfigActivity.class);
	}

	/** Presses the menu's gear, then a row of the ConfigActivity it opens, and starts the screen that row opens. */
	protected static <T extends Activity> T fromGear(MenuActivity menu, int row, Class<T> screen) {
		ConfigActivity c = gear(menu);
		click(c.findViewById(row));
		return next(c, screen);
	}

	/** Starts the activity that a asked for last, which must be of the given class. */
	protected static <T extends Activity> T next(Activity a, Class<T> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails if the last started activity is of another class, and throws NullPointerException
		// if none was started.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	protected static void click(View v) {
		v.performClick();
		// Idles the main looper so work posted by the click runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
