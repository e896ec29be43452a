/*
 * Exercises the services tab and the record screens against the test center. It covers which
 * screens the services grid opens, the record list with its names and flags, and the details table
 * and chart page. It also checks the time-range query, and that a recreated list holds one
 * fragment. details() opens the menu first and then MessageDetails for form 1, and waits for its
 * table adapter, so each details test starts from loaded data.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordTest extends AppTestBase {

	/**
	 * Gives the short class name of the next activity the menu started, such as
	 * ".TimeListActivity". If nothing was started, getNextStartedActivity gives null and this
	 * throws.
	 */
	private static String started(MenuActivity m) {
		Intent i = shadowOf(m).getNextStartedActivity();
		return i.getComponent().getShortClassName();
	}

	private MessageDetails details() throws Exception {
		openMenu();
		// msgid 1 selects form 1 of the center's forms. The record list passes a clicked form's id
		// under the same key.
		final MessageDetails d = Robolectric.buildActivity(MessageDetails.class, new Intent().putExtra("msgid", 1)).setup().get();
		waitFor(() -> d.lvZhi.getAdapter() != null);
		return d;
	}

	/**
	 * Opens the date-time dialog from the given button and sets that day of June 2024 at hour:00,
	 * then confirms. The month argument 5 means June because DatePicker months count from 0.
	 */
	private static void pick(MessageDetails d, int id, int day, int hour) {
		click(d.findViewById(id));
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dlg.findViewById(R.id.date_picker)).updateDate(2024, 5, day);
		((TimePicker) dlg.findViewById(R.id.time_picker)).setCurrentHour(hour);
		((TimePicker) dlg.findViewById(R.id.time_picker)).setCurrentMinute(0);
		click(dlg.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void servicesTabOpensTimersAndRecords() throws Exception {
		MenuActivity m = openMenu();
		while (shadowOf(m).getNextStartedActivity() != null);
		click(m.findViewById(R.id.bt4));
		GridView gv = (GridView) m.findViewById(R.id.defaultGridView);
		// Items 0 and 1 of the default grid open the timer and record lists. Item 2 of that grid
		// and item 4 of the dynamic grid only show the "not open yet" toast.
		gv.performItemClick(null, 0, 0);
		assertEquals(".TimeListActivity", started(m));
		gv.performItemClick(null, 1, 0);
		assertEquals(".MessageListActivity", started(m));
		gv.performItemClick(null, 2, 0);
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the next check cannot pass on the toast left by item 2.
		ShadowToast.reset();
		((GridView) m.findViewById(R.id.dynamicGridView)).performItemClick(null, 4, 0);
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void recordListShowsFormsAndOpensDetails() throws Exception {
		openMenu();
		final MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lvMessgae);
		waitFor(() -> lv.getAdapter() != null);
		// The list request carries the logged-in user name, admin.
		assertEquals("admin", center.last("getMsgList").getAsJsonObject("request").get("username").getAsString());
		assertEquals(2, lv.getAdapter().getCount());
		View r0 = lv.getAdapter().getView(0, null, lv), r1 = lv.getAdapter().getView(1, null, lv);
		assertEquals("客厅温湿度 客厅传感器", text(r0, R.id.tvAlarmName) + " " + text(r0, R.id.tvVar));
		assertEquals("用电统计", text(r1, R.id.tvAlarmName));
		assertEquals(View.VISIBLE, r0.findViewById(R.id.ivFlag).getVisibility());
		assertEquals(View.GONE, r1.findViewById(R.id.ivFlag).getVisibility());
		// Clicking the second row must open MessageDetails with that form's id, 2, as msgid.
		lv.performItemClick(r1, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageDetails.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("msgid", 0));
	}

	@Test
	public void recordListIsNotDoubledWhenRecreated() throws Exception {
		openMenu();
		// recreate() replaces the activity with a new instance whose fragments are restored. One
		// fragment afterwards shows the list fragment is not added again on top of the restored
		// one.
		MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().recreate().get();
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void formWithNoRecordsStillOpensItsChart() throws Exception {
		// Gson's asList is a view backed by the JsonArray, so clear() empties form 1's stored
		// records in the center.
		center.get("forms", 1).getAsJsonArray("records").asList().clear();
		MessageDetails d = details();
		// Header rows are part of the ListView adapter's count, so they are subtracted to count
		// records only.
		assertEquals(0, d.lvZhi.getAdapter().getCount() - d.lvZhi.getHeaderViewsCount());
		assertEquals(View.VISIBLE, d.tuBiaoWebView.getVisibility());
	}

	@Test
	public void detailsShowTableAndChart() throws Exception {
		MessageDetails d = details();
		assertEquals("温度|湿度|PM2.5", d.tvFiled1.getText() + "|" + d.tvFiled2.getText() + "|" + d.tvFiled3.getText());
		// Six is one header plus five records. Position 1 is the newest record, 06-05, so the
		// table lists newest first, while the chart's x axis below runs oldest first.
		assertEquals(6, d.lvZhi.getAdapter().getCount());
		View row = d.lvZhi.getAdapter().getView(1, null, d.lvZhi);
		assertEquals("2024-06-05 08:00 27.5 60 35", text(row, R.id.tvMsgTime) + " " + text(row, R.id.tvmsgvar1) + " " + text(row, R.id.tvmsgvar2) + " " + text(row, R.id.tvmsgvar3));
		assertEquals("名称:客厅温湿度", d.tvMsgName.getText().toString());
		assertEquals(View.VISIBLE, d.tuBiaoWebView.getVisibility());
		// The chart is an HTML page loaded into the WebView. Its x axis holds the record times,
		// and each series holds one field's values as numbers under the field's name.
		String page = shadowOf(d.tuBiaoWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>客厅温湿度</h3>"));
		assertTrue(page, page.contains("var x = [\"2024-06-01 08:00\",\"2024-06-02 08:00\",\"2024-06-03 08:00\",\"2024-06-04 08:00\",\"2024-06-05 08:00\"]"));
		assertTrue(page, page.contains("s = [{\"data\":[23.5,24.0,25.5,26.0,27.5],\"name\":\"温度\"},{\"data\":[68.0,72.0,70.0,65.0,60.0],\"name\":\"湿度\"},{\"data\":[30.0,38.0,50.0,42.0,35.0],\"name\":\"PM2.5\"}]"));
	}

	@Test
	public void timeRangeNeedsBeginAndIsSwappedWhenReversed() throws Exception {
		final MessageDetails d = details();
		// Pressing OK with no begin time only toasts; the later check of getFormVarVal2 shows the
		// request from the valid range.
		click(d.btnOk);
		assertEquals("未设置开始时间", ShadowToast.getTextOfLatestToast());
		// Begin 06-04 and end 06-02 are reversed. The begin button still shows 06-04, yet the
		// request sends 06-02 to 06-04, so the swap happens only when OK is pressed.
		pick(d, R.id.btnBegin, 4, 0);
		pick(d, R.id.btnEnd, 2, 0);
		assertEquals("2024-06-04 00:00", d.btnBegin.getText().toString());
		click(d.btnOk);
		// Lets main-looper tasks due within the next 500 ms run before waiting for the table.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The center keeps records whose minute-cut date lies from 2024-06-02 00:00 to 2024-06-04
		// 00:00. That gives 06-02 08:00 and 06-03 08:00, but not 06-04 08:00. With the header that
		// makes 3 rows, and position 1 is the newer one, 06-03.
		waitFor(() -> d.lvZhi.getAdapter().getCount() == 3);
		JsonObject q = center.last("getFormVarVal2").getAsJsonObject("request");
		assertEquals("2024-06-02 00:00 2024-06-04 00:00", q.get("begintime").getAsString() + " " + q.get("endtime").getAsString());
		assertEquals("2024-06-03 08:00", text(d.lvZhi.getAdapter().getView(1, null, d.lvZhi), R.id.tvMsgTime));
	}
}
