/*
 * Checks the timer list and timer add screens against the test center. It covers the three sample
 * timers with their time texts, the enabled and stopped counts, and the details dialog. It also
 * covers the toggle that sends stopDS, adding a timer through addDS, the empty-name alert, and
 * that a recreated list holds one fragment. openList logs in and keeps the list's controller in
 * the field, so openAdd and the tests can drive the list's lifecycle.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TimerTest extends AppTestBase {
	private ActivityController<TimeListActivity> list;

	private LinearLayout openList() throws Exception {
		login("admin", "123456");
		list = Robolectric.buildActivity(TimeListActivity.class).setup();
		final LinearLayout ll = (LinearLayout) list.get().findViewById(R.id.ll);
		// The sample data holds three timers, so three rows means the list has loaded.
		waitFor(() -> ll.getChildCount() == 3);
		return ll;
	}

	private TimerAddActivity openAdd() throws Exception {
		click(list.get().findViewById(R.id.add));
		final TimerAddActivity a = next(list.get(), TimerAddActivity.class);
		// Three spinner entries means the center's combined instructions have arrived.
		waitFor(() -> ((Spinner) a.findViewById(R.id.spinner1)).getCount() == 3);
		return a;
	}

	@Test
	public void listShowsTimersDetailsAndToggleSendsStopDS() throws Exception {
		final LinearLayout ll = openList();
		final TextView msg = (TextView) list.get().findViewById(R.id.message);
		waitFor(() -> msg.length() > 0);
		// The center counts timers with state 0 as enabled, giving 2 enabled and 1 stopped here.
		assertEquals("启用数量:2  停用数量:1", msg.getText().toString());
		assertEquals("每天7:30 ", text(ll.getChildAt(0), R.id.textView1));
		assertEquals("早上开灯", text(ll.getChildAt(0), R.id.textView2));
		assertEquals("每周6 23:0 每周7 23:0 ", text(ll.getChildAt(1), R.id.textView1));
		assertEquals("2025.1.1 9:0 ", text(ll.getChildAt(2), R.id.textView1));
		final View row = ll.getChildAt(0);
		click(row);
		assertArrayEquals(new CharSequence[] { "名称:早上开灯", "时间:每天7:30 ", "触发命令:全部开灯" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// Tapping enable on the first, enabled timer sends stopDS with enable 1, which the center
		// stores as state 1. The wait needs a new first row object and counts of 1 and 2, so the
		// list rebuilds its rows.
		click(row.findViewById(R.id.enableText));
		waitFor(() -> ll.getChildCount() == 3 && ll.getChildAt(0) != row && msg.getText().toString().equals("启用数量:1  停用数量:2"));
		assertEquals("1", center.last("stopDS").getAsJsonObject("request").get("enable").getAsString());
		assertEquals(1, center.get("timers", 1).get("state").getAsInt());
	}

	@Test
	public void timerListIsNotDoubledWhenRecreated() throws Exception {
		openList();
		assertEquals(1, list.recreate().get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void addTimerSendsAddDSAndListHoldsIt() throws Exception {
		final LinearLayout ll = openList();
		TimerAddActivity a = openAdd();
		// The list is paused and stopped while the add screen is in front. restart().resume()
		// after the add then shows whether returning brings in the new timer.
		list.pause().stop();
		Spinner sp = (Spinner) a.findViewById(R.id.spinner1);
		assertEquals("空调制冷", sp.getItemAtPosition(2));
		type(a, R.id.editText1, "晚上关灯");
		TimePicker tp = (TimePicker) a.findViewById(R.id.timePicker1);
		tp.setCurrentHour(22);
		tp.setCurrentMinute(15);
		// Spinner position 1 is sent as insId 2 in the request checked below.
		sp.setSelection(1);
		click(a.findViewById(R.id.button1));
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals("添加成功", alert());
		JsonObject q = center.last("addDS").getAsJsonObject("request");
		// The center stores hour and minute as one condition of a new timer with state 0. The list
		// shows this as the fourth row, 每天22:15.
		assertEquals("晚上关灯|22|15|2", q.get("name").getAsString() + "|" + q.get("hour").getAsString() + "|" + q.get("min").getAsString() + "|" + q.get("insId").getAsString());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		assertTrue(a.isFinishing());
		list.restart().resume();
		waitFor(() -> ll.getChildCount() == 4);
		assertEquals("晚上关灯", text(ll.getChildAt(3), R.id.textView2));
		assertEquals("每天22:15 ", text(ll.getChildAt(3), R.id.textView1));
	}

	@Test
	public void emptyTimerNameAlertsAndSendsNothing() throws Exception {
		openList();
		Activity a = openAdd();
		click(a.findViewById(R.id.button1));
		assertEquals("请填写名称", alert());
		// Gives any request sent in the background time to reach the center before checking that
		// no addDS arrived.
		Thread.sleep(300);
		assertNull(center.last("addDS"));
	}
}
