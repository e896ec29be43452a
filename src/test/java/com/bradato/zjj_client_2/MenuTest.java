/*
 * Tests MenuActivity: the arming icon ivsf, the tab buttons, the back-key dialog, the settings
 * gear and the area dialog. bg reads which drawable resource a view's background was created from,
 * so the icon state can be polled with waitFor while the area state arrives from the center.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTestBase {
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuShowsAreaStateSwitchesTabsAndAnswersBackAndGear() throws Exception {
		Intent i = login("admin", "123456");
		// isDef 0 on the center's first area shows the sf drawable, and 1 shows unsf, as the
		// arming test confirms.
		center.get("areas", 1).addProperty("isDef", "0");
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, i).setup().get();
		View sf = m.findViewById(R.id.ivsf);
		waitFor(() -> bg(sf) == R.drawable.sf);
		// Buttons and expected fragment classes pair by index; bt1 comes last, so the menu ends on
		// OperateFragment.
		int[] bt = {R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt1};
		Class<?>[] tab = {AlarmFragmentNew.class, CameraFragmentNew.class, MessageFragmentNew.class, OperateFragment.class};
		for (int t = 0; t < 4; t++) {
			click(m.findViewById(bt[t]));
			assertEquals(tab[t], m.getSupportFragmentManager().findFragmentById(R.id.center).getClass());
		}
		// The back key opens a three-button dialog each time, and the negative and neutral buttons
		// both dismiss it; one of the two presses started the home-category intent read after the
		// loop.
		for (int b : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("退出取消后台运行", d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "" + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
			click(d.getButton(b));
			assertFalse(d.isShowing());
		}
		assertEquals(Intent.CATEGORY_HOME, shadowOf(m).getNextStartedActivity().getCategories().iterator().next());
		click(m.findViewById(R.id.set));
		assertEquals(ConfigActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the area dialog and returns row i of its list; each call opens a new dialog.
	 */
	private View row(MenuActivity m, int i) {
		click(m.findViewById(R.id.area));
		ListView lv = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAreasName);
		return lv.getChildAt(i);
	}

	@Test
	public void armingDialogArmsAllDisarmsOneAndSwitchesArea() throws Exception {
		MenuActivity m = openMenu();
		View sf = m.findViewById(R.id.ivsf);
		waitFor(() -> center.last("getAreaState") != null);
		row(m, 0);
		// The positive button arms every area: the icon turns sf and the center stores isDef 0.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> bg(sf) == R.drawable.sf);
		assertEquals("0", center.get("areas", 1).get("isDef").getAsString());
		// The row's check box disarms that area alone.
		click(row(m, 0).findViewById(R.id.checkSelect));
		waitFor(() -> bg(sf) == R.drawable.unsf);
		assertEquals("1", center.get("areas", 1).get("isDef").getAsString());
		// Tapping an area name switches the menu to that area and queries its state by its id.
		click(row(m, 1).findViewById(R.id.tvAreaName));
		assertEquals("卧室", ((TextView) m.findViewById(R.id.area)).getText().toString());
		waitFor(() -> bg(sf) == R.drawable.sf);
		assertEquals("2", center.last("getAreaState").getAsJsonObject("request").get("id").getAsString());
	}

	@Test
	public void menuWithoutNameOrAreasStillLoadsAndArmingDialogFollowsTheServer() throws Exception {
		Intent i = login("admin", "123456");
		// as the alarm notification starts it: no name extra
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("alarm", "alarm")).setup().get();
		// Without a name extra the menu still shows the first area.
		assertEquals("客厅", text(m, R.id.area));
		// The stored area list for admin is replaced by an empty array, so the dialog starts empty
		// until updatearea reloads two areas from the center.
		MainActivity.preferences.edit().putString("area--admin", "[]").commit();
		m = Robolectric.buildActivity(MenuActivity.class, i).setup().get();
		click(m.findViewById(R.id.area));
		ListView lv = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAreasName);
		assertEquals(0, lv.getAdapter().getCount());
		m.updatearea();
		waitFor(() -> {
			ListView l = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAreasName);
			return l != null && l.getAdapter().getCount() == 2 && "卧室".equals(l.getAdapter().getItem(1));
		});
	}
}
