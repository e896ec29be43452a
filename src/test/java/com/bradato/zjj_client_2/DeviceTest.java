/*
 * Drives the device screens from the menu's class grid through the device list and the device web
 * page, with the test center supplying device values and recording each request. Rows fill
 * asynchronously, so tests wait for values before acting. Center state changed while the app runs
 * is edited under the center's lock. Results flow back from the web page to the list through
 * receiveResult, which makes the row reload.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class DeviceTest extends AppTestBase {

	/**
	 * Clicks the cell at pos in the grid on the ViewPager's first child page.
	 */
	private static void tap(MenuActivity m, int pos) {
		GridView g = (GridView) ((ViewPager) m.findViewById(R.id.viewPager1)).getChildAt(0).findViewById(R.id.gvDetails);
		g.performItemClick(g.getChildAt(pos), pos, pos);
	}

	/** Taps the first area's 灯光 cell and opens the device list it starts. */
	private static DeviceListActivity lights(MenuActivity m) {
		tap(m, 0);
		return next(m, DeviceListActivity.class);
	}

	@Test
	public void classCellOpensDeviceListWithValuesAndDisplayButtonRunsCommand() throws Exception {
		MenuActivity m = openMenu();
		tap(m, 1);
		assertEquals(3, shadowOf(m).getNextStartedActivity().getIntExtra("select_device", 0));
		DeviceListActivity l = lights(m);
		assertEquals("客厅灯光", text(l, R.id.area) + text(l, R.id.className));
		ViewGroup rows = (ViewGroup) l.findViewById(R.id.menu_list);
		View r1 = rows.getChildAt(0), r2 = rows.getChildAt(1);
		// Row values arrive after the rows exist, so the test waits for both states before reading
		// or clicking.
		waitFor(() -> text(r1, R.id.textView2).equals("关") && text(r2, R.id.textView2).equals("开"));
		assertEquals("客厅吊灯开灯关灯", text(r1, R.id.textView1) + text(r1, R.id.displayIns1) + text(r1, R.id.displayIns2));
		// The second row has no second display command, so that button is hidden.
		assertEquals(View.GONE, r2.findViewById(R.id.displayIns2).getVisibility());
		// Clicking a display button shows the message at once and sends sendDisplayCommand with
		// its number; the row changes only after the center's JMEvent arrives.
		click(r1.findViewById(R.id.displayIns1));
		assertEquals("设备[客厅吊灯]的命令[开灯]已执行", text(l, R.id.message));
		waitFor(() -> center.last("JMEvent") != null && text(r1, R.id.textView2).equals("开"));
		assertEquals("1", center.last("sendDisplayCommand").getAsJsonObject("request").get("number").getAsString());
		assertEquals(JsonParser.parseString("{type:'1',mark:'1',opid:'1'}"), center.last("JMEvent").get("request"));
	}

	@Test
	public void devicePageLoadsItsPageSendsLinksAndRowRefreshesOnReturn() throws Exception {
		// The web page is read from external storage under znjj, the CDKEY, the user and
		// operatepage, so the stub pages are copied there first.
		FileUtils.copyDirectory(new File("stubs/operatepage"), new File(Environment.getExternalStorageDirectory(), "znjj/DEMO-0001/admin/operatepage"));
		DeviceListActivity l = lights(openMenu());
		View r1 = ((ViewGroup) l.findViewById(R.id.menu_list)).getChildAt(0);
		waitFor(() -> text(r1, R.id.textView2).equals("关"));
		click(r1.findViewById(R.id.operate));
		IntentForResult f = shadowOf(l).getNextStartedActivityForResult();
		DeviceWebviewActivity w = Robolectric.buildActivity(DeviceWebviewActivity.class, f.intent).setup().get();
		WebView wv = (WebView) w.findViewById(R.id.webView1);
		ShadowWebView s = shadowOf(wv);
		String url = s.getLastLoadedUrl();
		assertTrue(url.endsWith("/znjj/DEMO-0001/admin/operatepage/light/1/index.html") && new File(url.substring(7)).isFile());
		assertEquals("客厅吊灯", text(w, R.id.deviceName));
		// Finishing the page makes the activity inject the device's current values as varJson and
		// call initVar.
		s.getWebViewClient().onPageFinished(wv, url);
		waitFor(() -> s.getLastLoadedUrl().equals("javascript:varJson={\"state\":\"关\"};initVar();"));
		// A link carrying conNumber and insNumber is taken as a command: it is sent as
		// sendIns_Params with the device ID added, a toast confirms it, and the new value reaches
		// both the page and the list row.
		s.getWebViewClient().shouldOverrideUrlLoading(wv, url + "?conNumber=1&insNumber=1");
		assertEquals("命令已发送", ShadowToast.getTextOfLatestToast());
		waitFor(() -> s.getLastLoadedUrl().equals("javascript:varJson={\"state\":\"开\"};initVar();") && text(r1, R.id.textView2).equals("开"));
		assertEquals(JsonParser.parseString("{conNumber:'1',insNumber:'1',undeviceId:'1'}"), center.last("sendIns_Params").get("request"));
		// Changing the value on the center side shows that the row reloads when the result comes
		// back, instead of keeping the value the page last set.
		synchronized (center) {
			center.get("devices", 1).getAsJsonObject("vals").addProperty("state", "关");
		}
		click(w.findViewById(R.id.btnBack));
		assertTrue(w.isFinishing());
		// The back button's result is handed to the list by hand, since each activity is built on
		// its own here.
		shadowOf(l).receiveResult(f.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		waitFor(() -> text(r1, R.id.textView2).equals("关"));
	}

	@Test
	public void deviceListSwipesWithoutBlockingAndSurvivesRecreation() throws Exception {
		// Copies of device 2 with IDs 6 to 13 enlarge the list the pager switches between.
		for (int id = 6; id < 14; id++) { // ten lights in the living room
			JsonObject d = center.get("devices", 2).deepCopy();
			d.addProperty("id", id);
			center.home.getAsJsonArray("devices").add(d);
		}
		MenuActivity m = openMenu();
		tap(m, 0);
		ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		ViewPager p = (ViewPager) c.get().findViewById(R.id.viewPager);
		p.setCurrentItem(1);
		// Switching pages must not wait on the network; two seconds is the bound.
		long t = System.currentTimeMillis();
		p.setCurrentItem(0);
		assertTrue(System.currentTimeMillis() - t < 2000);
		c.recreate();
		DeviceListActivity l = c.get();
		// After recreation only one fragment is restored, so no duplicate list sits in the
		// manager.
		assertEquals(1, l.getSupportFragmentManager().getFragments().size());
		View r1 = ((ViewGroup) l.findViewById(R.id.menu_list)).getChildAt(0);
		waitFor(() -> text(r1, R.id.textView2).equals("关"));
		assertEquals("客厅吊灯", text(r1, R.id.textView1));
	}

	@Test
	public void deviceTabFollowsTheMenuItLivesIn() throws Exception {
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class, login("admin", "123456")).setup();
		View sf = c.get().findViewById(R.id.ivsf);
		// Waits until the menu has read the area state and shows unsf before the state is changed
		// on the center.
		waitFor(() -> center.last("getAreaState") != null && MenuTest.bg(sf) == R.drawable.unsf);
		synchronized (center) {
			center.get("areas", 1).addProperty("isDef", "0");
		}
		// Adding and then removing a DeviceFragment is enough to make the menu fetch the area
		// state again, so the icon turns to sf.
		DeviceFragment f = new DeviceFragment();
		c.get().getSupportFragmentManager().beginTransaction().replace(R.id.center, f).commitNow();
		c.get().getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		waitFor(() -> MenuTest.bg(sf) == R.drawable.sf);
		c.get().getSupportFragmentManager().beginTransaction().replace(R.id.center, new DeviceFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		MenuActivity m = c.get();
		m.getSupportFragmentManager().beginTransaction().replace(R.id.center, new DeviceFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		View row = ((ViewGroup) m.findViewById(R.id.ly)).getChildAt(0);
		// Rows of a fragment added after recreation must use the new activity as their context, so
		// clicking one starts the next activity from it with select_device 1.
		assertSame(m, row.getContext());
		click(row);
		assertEquals(1, shadowOf(m).getNextStartedActivityForResult().intent.getIntExtra("select_device", 0));
	}
}
