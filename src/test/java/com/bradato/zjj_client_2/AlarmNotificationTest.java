/*
 * Tests AlarmCountService's notification against the ControlCenter that AppTestBase starts. A new
 * alarm raised while the menu is open must replace the notification with updated counts. Counts
 * that stay equal or drop must leave the same Notification object. The service is built directly
 * with Robolectric, and the @After here runs before AppTestBase's, stopping the polling thread
 * while the center is still up.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AlarmNotificationTest extends AppTestBase {
	AlarmCountService svc;

	@Test
	public void alarmRaisedWhileMenuOpenNotifies() throws Exception {
		openMenu();
		// Waits until the menu has loaded its seven records, so the raised alarm is the only
		// change the service sees.
		waitFor(() -> MenuActivity.records.size() == 7);
		final Notification first = start();
		center.raiseAlarm(3, "燃气泄漏");
		// An identity check: new counts must produce a new Notification object.
		waitFor(() -> note() != first);
		assertEquals("燃气泄漏", MenuActivity.records.get(0).getName());
		// Expected counts are the file's levels after the raise: three first-level, two
		// second-level, two third-level.
		assertEquals("3条一级报警, 2条二级报警, 2条三级报警", shadowOf(note()).getContentText());
	}

	@Test
	public void noNotificationWhenCountsEqualOrLower() throws Exception {
		login("admin", "123456");
		Notification first = start();
		// Confirming record 6 must not raise any count.
		center.get("alarms", 6).addProperty("confirmUser", "admin");
		for (int i = 0; i < 3; i++) {
			final JsonObject last = center.last("getAlertLevelNum");
			// Each round resets time and waits for a fresh getAlertLevelNum request at the center,
			// so three polls run after the change.
			AlarmCountService.time = 0;
			waitFor(() -> center.last("getAlertLevelNum") != last);
		}
		assertSame(first, note());
	}

	private Notification start() throws Exception {
		svc = Robolectric.buildService(AlarmCountService.class).create().get();
		waitFor(() -> note() != null);
		return note();
	}

	private static Notification note() {
		return shadowOf(AlarmCountService.nm).getNotification("alarmcount", R.string.app_name);
	}

	@After
	public void stopPoller() throws Exception {
		// the poller runs until its service is destroyed: a null tmpResult makes its next comparison throw, which ends it at once
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (Arrays.toString(t.getStackTrace()).contains("AlarmCount2")) {
				// Swallows the exception the thread is made to throw, so it is not reported.
				t.setUncaughtExceptionHandler((x, e) -> {});
				while (t.isAlive()) {
					// Repeated because the thread may be between polls; each join waits at most
					// 100 ms before trying again.
					svc.tmpResult = null;
					AlarmCountService.time = 0;
					t.join(100);
				}
			}
	}
}
