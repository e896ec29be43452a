/*
 * Tests the TcpSocket link to the control center: dropped and reset links, a refused relogin,
 * answers matched to requests, and failure without a link. dropLink reaches by reflection into the
 * center's private conns list and each connection's socket field s, ends every link, then waits
 * for the client's new login record.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bradato.model.CMD;
import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.JsonObject;

import controlcenter.ControlCenter;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LinkTest extends AppTestBase {
	/** The control center ends its side of every link, closing or resetting it, and the client logs in again. */
	private JsonObject dropLink(boolean reset) throws Exception {
		final JsonObject first = center.last("login");
		Field f = ControlCenter.class.getDeclaredField("conns");
		f.setAccessible(true);
		for (Object c : (List<?>) f.get(center)) {
			Field s = c.getClass().getDeclaredField("s");
			s.setAccessible(true);
			Socket sock = (Socket) s.get(c);
			if (reset) {
				// A zero linger makes close send a reset; otherwise only output is shut, so the
				// client reads end of stream.
				sock.setSoLinger(true, 0);
				sock.close();
			} else sock.shutdownOutput();
		}
		// The comparison is by reference: a new login record object means the client logged in
		// again, and it must carry the same id as the first.
		waitFor(() -> center.last("login") != first);
		assertEquals(first.get("id"), center.last("login").get("id"));
		return center.last("login");
	}

	@Test
	public void droppedLinkLogsInAgain() throws Exception {
		login("admin", "123456");
		assertEquals("登录成功", dropLink(false).get("response").getAsString());
		assertEquals("DEMO-0001", MainActivity.get("getCDKEY", null));
	}

	@Test
	public void resetLinkLogsInAgain() throws Exception {
		login("admin", "123456");
		assertEquals("登录成功", dropLink(true).get("response").getAsString());
	}

	@Test
	public void refusedReloginReturnsToLogin() throws Exception {
		Intent menu = login("admin", "123456");
		// With the password changed on the center, the relogin is refused with type 1, and the
		// next menu start returns to MainActivity with a toast.
		center.home.getAsJsonObject("user").addProperty("pwd", "654321");
		assertEquals(1, dropLink(false).get("type").getAsInt());
		Robolectric.buildActivity(MenuActivity.class, menu).setup();
		started(MainActivity.class);
		assertTrue(ShadowToast.showedToast("您长时间未操作或已掉线"));
	}

	@Test
	public void answersMatchedById() throws Exception {
		login("admin", "123456");
		CMD stray = new CMD(), c = new CMD();
		c.url = "getCDKEY";
		// A stray answer already queued must not be taken for this request: send returns the
		// answer whose id matches, and get_response_from_server_CMD_byId removes what it returns,
		// so the stray comes back once and then null.
		TcpSocket.response_from_server.add(stray);
		CMD r = TcpSocket.NewInstans().send(c);
		assertEquals(c.id, r.id);
		assertEquals("DEMO-0001", r.response);
		assertSame(stray, TcpSocket.get_response_from_server_CMD_byId(stray.id));
		assertNull(TcpSocket.get_response_from_server_CMD_byId(stray.id));
	}

	@Test
	public void requestsWithoutLinkReturnAndFail() throws Exception {
		login("admin", "123456");
		center.stop();
		// Waits until the client has noticed the closed link.
		waitFor(() -> TcpSocket.socket == null);
		final Handler h = new Handler(Looper.getMainLooper());
		Thread t = new Thread(() -> TcpSocket.NewInstans().send_no_timeout(new CMD(), app, h));
		t.start();
		// send_no_timeout must return within three seconds instead of blocking with no socket, and
		// the listener form must report failure through onFailed.
		t.join(3000);
		assertFalse(t.isAlive());
		final Exception[] failed = new Exception[1];
		TcpSocket.NewInstans().send(new CMD(), app, h, new OnCmdRequestListener() {
			public void onSuccess(CMD cmd) {
			}

			public void onFailed(Exception e) {
				failed[0] = e;
			}
		});
		waitFor(() -> failed[0] != null);
	}
}
