/*
 * Tests login from MainActivity: field checks, a wrong password, remembered login, a failed LAN
 * address falling back to a stored ddns address, the settings dialog, and start on boot. press
 * builds a fresh MainActivity each time, types the name and password and clicks login. Answers
 * from the center arrive later, so the resulting alerts are awaited.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bradato.utils.ZnjjServerService;
import com.example.znjj_client.utils.TcpSocket;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	private MainActivity press(String name, String pwd) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.name, name);
		type(main, R.id.pwd, pwd);
		click(main.findViewById(R.id.login));
		return main;
	}

	@Test
	public void loginOpensMenuWithUserAndLanState() throws Exception {
		MenuActivity menu = openMenu();
		assertEquals("admin", text(menu, R.id.tvAdmin));
		assertEquals("内网连接", text(menu, R.id.tvLogSytle));
		assertEquals("客厅", text(menu, R.id.area));
	}

	@Test
	public void emptyFieldsAlertAndWrongPasswordShowsAnswer() throws Exception {
		// Empty fields are caught before any request, so the center records no login.
		press("", "123456");
		assertEquals("请填写用户名", alert());
		press("admin", "");
		assertEquals("请填写密码", alert());
		assertNull(center.last("login"));
		MainActivity main = press("admin", "654321");
		waitFor(() -> "用户名或密码错误".equals(alert()));
		// A refused login keeps the login screen open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void rememberedLoginFillsFieldsAndAutoLogs() throws Exception {
		AboutActivity about = fromGear(openMenu(), R.id.rl4, AboutActivity.class);
		// After rlUnitBottom and a login, a new login screen comes up filled; after rlUnitTop, a
		// new login screen goes straight to the menu.
		click(about.findViewById(R.id.rlUnitBottom));
		login("admin", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("admin", text(main, R.id.name));
		assertEquals("123456", text(main, R.id.pwd));
		click(about.findViewById(R.id.rlUnitTop));
		Robolectric.buildActivity(MainActivity.class).setup();
		started(MenuActivity.class);
	}

	@Test
	public void unreachableLanUsesKeptDdnsAddress() throws Exception {
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
		// LAN attempt fails.
		ServerSocket s = new ServerSocket(0);
		MainActivity.preferences.edit().putString("port", String.valueOf(s.getLocalPort())).commit();
		s.close();
		press("admin", "123456");
		waitFor(() -> "网络连接失败,请检查ip和端口设置".equals(alert()));
		// With ddns pointing at the center the login succeeds over WAN, as the label and
		// TcpSocket.ip show.
		MainActivity.preferences.edit().putString("ddns", "localhost:" + center.getPort()).commit();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, login("admin", "123456")).setup().get();
		assertEquals("外网连接", text(menu, R.id.tvLogSytle));
		assertEquals("localhost", TcpSocket.ip);
	}

	@Test
	public void settingsDialogSetsServerAddress() throws Exception {
		MainActivity.preferences.edit().remove("ip").remove("port").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.findViewById(R.id.set));
		Dialog d = ShadowDialog.getLatestDialog();
		// With ip and port removed from preferences, the dialog offers 29190.
		assertEquals("29190", ((TextView) d.findViewById(R.id.port)).getText().toString());
		((TextView) d.findViewById(R.id.ip)).setText("127.0.0.1");
		((TextView) d.findViewById(R.id.port)).setText(String.valueOf(center.getPort()));
		click(d.findViewById(R.id.button));
		assertFalse(d.isShowing());
		login("admin", "123456");
		// ZnjjServerService.login reaches the same center once the saved address works.
		assertEquals("登录成功", new ZnjjServerService().login("admin", "123456", "", "", "true", "", "1.0").response);
	}

	@Test
	public void bootStartsLoginScreen() throws Exception {
		// A boot-completed broadcast and a direct media-mounted receive both start the login
		// screen.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		started(MainActivity.class);
		new BootupReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		started(MainActivity.class);
	}
}
