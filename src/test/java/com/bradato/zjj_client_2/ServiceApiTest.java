/*
 * Calls ZnjjServerService directly, with no screen, and checks that each call's response field is
 * the test center's answer and that state changes land in the center's data. It then drops the
 * center's side of the link and checks that the client notices and can log in again.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;

import com.bradato.utils.ZnjjServerService;
import com.bradato.utils.ZnjjServerSocket;

import controlcenter.ControlCenter;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;

import org.junit.Test;

public class ServiceApiTest extends AppTestBase {
	@Test
	public void callsReachTheCenterAndReturnItsAnswers() throws Exception {
		ZnjjServerService s = new ZnjjServerService();
		assertEquals("登录成功", s.login("admin", "123456", "meid", "00:11:22:33:44:55", "1", "", "V1.0").response);
		assertEquals(center.home.get("areas").toString(), s.getAreaByUser("admin").response);
		MenuActivity.areaid = 2;
		assertEquals("1", s.getAreaState("1").response);
		assertEquals("操作成功", s.setAreaState("1", "0").response);
		assertEquals("0", center.get("areas", 1).get("isDef").getAsString());
		assertEquals("指令[设温度]已执行", s.sendIns_Params("3", "1", "3", "24", null, null, null, null).response);
		assertEquals("24", center.get("devices", 3).getAsJsonObject("vals").get("temp").getAsString());
		assertEquals("24", center.last("sendIns_Params").getAsJsonObject("request").get("param1").getAsString());
	}

	@Test
	public void resetLinkIsClosedAndMadeAgain() throws Exception {
		ZnjjServerService s = new ZnjjServerService();
		assertEquals("登录成功", s.login("admin", "123456", "", "", "1", "", "V1.0").response);
		// The center's connection list and the client's static socket field are private, so both
		// are reached by reflection.
		Field f = ControlCenter.class.getDeclaredField("conns"), link = ZnjjServerSocket.class.getDeclaredField("socket");
		f.setAccessible(true);
		link.setAccessible(true);
		for (Object c : (List<?>) f.get(center)) {
			Field k = c.getClass().getDeclaredField("s");
			k.setAccessible(true);
			((Socket) k.get(c)).setSoLinger(true, 0);
			((Socket) k.get(c)).close();
		}
		// Waits until the client has cleared its static socket after the loss. The second login
		// must then build a new link.
		waitFor(() -> link.get(null) == null);
		assertEquals("登录成功", s.login("admin", "123456", "", "", "1", "", "V1.0").response);
	}
}
