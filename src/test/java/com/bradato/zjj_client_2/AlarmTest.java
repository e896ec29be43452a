/*
 * Robolectric tests of the alarm screens against the ControlCenter from AppTestBase. The menu's
 * alarm tab shows level counts and filters by start time. AlarmDetails2 shows and confirms one
 * event by eventid, and AlarmDetails shows it as a fragment. Both alarm lists must keep scrolling
 * while they reload or filter. Expected texts come from stubs/controlcenter/home.json, so editing
 * that file changes them.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmTest extends AppTestBase {
	@Test
	public void alarmTabShowsCountsFiltersByStartAndOpensRecord() throws Exception {
		MenuActivity menu = openMenu();
		click(menu.findViewById(R.id.bt2));
		final ListView lv = (ListView) menu.findViewById(R.id.lvAlarm);
		// The list is filled by a background request, so the test waits for all seven rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7);
		// The three count views read 3, 2 and 1 and are joined to compare in one assert.
		assertEquals("3条2条1条", text(menu, R.id.content1) + text(menu, R.id.content2) + text(menu, R.id.content3));
		assertEquals("烟雾报警", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvAlarmName)).getText().toString());
		click(menu.findViewById(R.id.queryAlarm));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2024, 5, 5);
		((TimePicker) d.findViewById(R.id.time_picker)).setHour(15);
		((TimePicker) d.findViewById(R.id.time_picker)).setMinute(0);
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		// After filtering one row remains; clicking it must open AlarmDetails2 with that record's
		// eventid, 6.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("根据报警开始时间[2024-06-05 15:00:00]过滤报警", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(AlarmDetails2.class.getName(), i.getComponent().getClassName());
		assertEquals(6, i.getIntExtra("eventid", 0));
	}

	@Test
	public void confirmSendsUserAndDetailsShowIt() throws Exception {
		MenuActivity menu = openMenu();
		final AlarmDetails2 a = details(5);
		assertEquals("报警名称:湿度警告(警告)", text(a, R.id.tvName));
		click(a.findViewById(R.id.btnConfirm));
		// Confirming is asynchronous: the test waits for the user name to appear, then checks that
		// the button is hidden and the center stored the user.
		waitFor(() -> text(a, R.id.tvUserName2).equals("admin"));
		assertEquals(View.GONE, a.findViewById(R.id.btnConfirm).getVisibility());
		assertEquals("admin", center.get("alarms", 5).get("confirmUser").getAsString());
		AlarmDetails f = new AlarmDetails();
		Bundle b = new Bundle();
		b.putInt("eventid", 5);
		f.setArguments(b);
		menu.getSupportFragmentManager().beginTransaction().replace(R.id.center, f).commitNow();
		final TextView begin = (TextView) f.getView().findViewById(R.id.tvBeginTime);
		// Empty right after commitNow; the fragment fills it only when its request returns.
		assertEquals("", begin.getText().toString());
		waitFor(() -> begin.length() > 0);
		// %tF %<tT formats the milliseconds in the default time zone as yyyy-MM-dd HH:mm:ss, so
		// the expected text follows the test machine's zone.
		assertEquals("湿度警告 " + String.format("%tF %<tT", 1717524600000L), ((TextView) f.getView().findViewById(R.id.tvBeginTime)).getText().toString());
	}

	@Test
	public void detailsReadLevelAreaEventsCommandAndReasonsFromEventId() throws Exception {
		login("admin", "123456");
		// fields joins name, area, begin event, end event, command, reason and end time with '|'.
		// Each reason line ends in CRLF, and event 6 has an empty end event and end time.
		assertEquals("报警名称:烟雾报警(报警)|客厅|烟雾探测||关燃气阀|烟雾浓度超标\r\n厨房门未关\r\n|", fields(details(6)));
		assertEquals("报警名称:窗磁提示(提示)|卧室|窗户打开|窗户关闭|无|窗户未关\r\n|" + String.format("%tF %<tT", 1717380300000L), fields(details(2)));
	}

	@Test
	public void unconfirmedRecordWithEmptyOrNullUserCanBeConfirmed() throws Exception {
		login("admin", "123456");
		// Both an empty string and the text "null" must count as unconfirmed.
		for (String user : new String[] { "", "null" }) {
			center.get("alarms", 5).addProperty("confirmUser", user);
			AlarmDetails2 a = details(5);
			assertEquals(View.VISIBLE, a.findViewById(R.id.btnConfirm).getVisibility());
			assertEquals("", text(a, R.id.tvUserName2));
		}
	}

	@Test
	public void listScrollsWhileReloadingOrFiltering() throws Exception {
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, login("admin", "123456")).setup();
		click(c.get().findViewById(R.id.bt2));
		final ListView lv = (ListView) c.get().findViewById(R.id.lvAlarm);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7);
		// Pause and resume trigger a reload that first empties the adapter; the test scrolls
		// during that empty phase.
		c.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		lv.scrollListBy(200);
		waitFor(() -> lv.getAdapter().getCount() == 7);
		click(c.get().findViewById(R.id.queryAlarm));
		// Filters with the dialog's default date and time, then scrolls while the filter runs.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		lv.scrollListBy(200);
		// AlarmFragmentNewBak is hosted in a bare FragmentActivity; it first shows eight rows, and
		// one after the reload.
		ActivityController<FragmentActivity> h = Robolectric.buildActivity(FragmentActivity.class).setup();
		h.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlarmFragmentNewBak()).commitNow();
		final ListView bak = (ListView) h.get().findViewById(R.id.lvAlarm);
		waitFor(() -> bak.getAdapter() != null && bak.getAdapter().getCount() == 8);
		h.pause().resume();
		waitFor(() -> bak.getAdapter().getCount() == 1);
		bak.scrollListBy(200);
	}

	private AlarmDetails2 details(int id) throws Exception {
		// Starts with only the eventid extra and waits for the name field, which is filled once
		// the request returns.
		final AlarmDetails2 a = Robolectric.buildActivity(AlarmDetails2.class, new Intent(app, AlarmDetails2.class).putExtra("eventid", id)).setup().get();
		waitFor(() -> text(a, R.id.tvName).length() > 0);
		return a;
	}

	private static String fields(Activity a) {
		// Field order here fixes the '|'-joined strings the assertions compare against.
		String s = text(a, R.id.tvName);
		for (int id : new int[] { R.id.tvArea2, R.id.tvBeginEvent2, R.id.tvEndEvent2, R.id.tvCmd2, R.id.tvResoan2, R.id.tvEndTimeTime2 })
			s += "|" + text(a, id);
		return s;
	}

}
