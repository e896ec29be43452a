/*
 * Checks the menu's operate tab against the sample home served by the test center. The pager shows
 * one page per area, each with a grid of class names, and the status line is built from the area's
 * devices. Scene buttons run a scene and mark the active one. The area state icon still updates
 * when its answer comes after the scene fragment has been shown and removed.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OperateTest extends AppTestBase {

	/**
	 * Reads the textView1 value of each item in a page's gvDetails grid, in adapter order, so a
	 * whole page compares as one string such as "[灯光, 空调]".
	 */
	static List<Object> cells(View page) {
		GridView g = (GridView) page.findViewById(R.id.gvDetails);
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < g.getCount(); i++) l.add(((Map<?, ?>) g.getItemAtPosition(i)).get("textView1"));
		return l;
	}

	@Test
	public void operateTabShowsAPagePerAreaWithRoomTextAndSwipeChangesArea() throws Exception {
		MenuActivity m = openMenu();
		// The center joins each device of the area as name:values, two spaces apart. Waiting for
		// this exact text therefore also waits until the first area's data has loaded.
		waitFor(() -> text(m, R.id.message).equals("客厅吊灯:关  客厅筒灯:开  客厅空调:关 26"));
		ViewPager p = (ViewPager) m.findViewById(R.id.viewPager1);
		assertEquals(2, p.getAdapter().getCount());
		assertEquals("[灯光, 空调]", cells(p.getChildAt(0)).toString());
		assertEquals("[灯光, 窗帘]", cells(p.getChildAt(1)).toString());
		p.setCurrentItem(1);
		waitFor(() -> text(m, R.id.message).equals("卧室灯:关  卧室窗帘:关"));
		assertEquals("卧室", text(m, R.id.area));
		assertEquals("睡眠", text(m, R.id.scene1));
	}

	@Test
	public void sceneButtonRunsSceneAndActiveSceneIsHighlighted() throws Exception {
		// Records scene 2 as active for area 1 before the menu opens. The center keys this map by
		// area id, so the second button has to start highlighted.
		center.home.getAsJsonObject("active").addProperty("1", 2);
		MenuActivity m = openMenu();
		View s1 = m.findViewById(R.id.scene1), s2 = m.findViewById(R.id.scene2);
		// Waiting for both the highlight and a non-empty status line means the active scenes and
		// the area data have arrived before anything is clicked.
		waitFor(() -> MenuTest.bg(s2) == R.drawable.scene_pr && text(m, R.id.message).length() > 0);
		assertEquals("回家", text(m, R.id.scene1));
		assertEquals(R.drawable.scene_un, MenuTest.bg(s1));
		click(s1);
		// This text differs from the center's answer, which ends in 已激活. It is checked before the
		// center has been seen receiving JMEvent, so the client sets the message and the highlight
		// itself.
		assertEquals("场景[回家]被激活", text(m, R.id.message));
		assertEquals(R.drawable.scene_pr, MenuTest.bg(s1));
		assertEquals(R.drawable.scene_un, MenuTest.bg(s2));
		waitFor(() -> center.last("JMEvent") != null);
		// The center runs a scene only for type "3". With that type it applies the scene's
		// actions, which is how device 3's state becomes 开.
		assertEquals(JsonParser.parseString("{type:'3',mark:'0',opid:'1'}"), center.last("JMEvent").get("request"));
		assertEquals("开", center.get("devices", 3).getAsJsonObject("vals").get("state").getAsString());
	}

	@Test
	public void sceneTabAreaStateAnswerArrivingAfterLeavingStillShows() throws Exception {
		MenuActivity m = openMenu();
		View sf = m.findViewById(R.id.ivsf);
		// isDef is changed only after the first getAreaState answer has shown the unsf icon. The
		// sf icon waited for below can then only come from an answer given after the change.
		waitFor(() -> center.last("getAreaState") != null && MenuTest.bg(sf) == R.drawable.unsf);
		synchronized (center) {
			center.get("areas", 1).addProperty("isDef", "0");
		}
		Scence s = new Scence();
		m.getSupportFragmentManager().beginTransaction().replace(R.id.center, s).commitNow();
		m.getSupportFragmentManager().beginTransaction().remove(s).commitNow();
		waitFor(() -> MenuTest.bg(sf) == R.drawable.sf);
	}
}
