// Stands in for the Dahua network SDK (avnetsdk).
package com.mm.android.avnetsdk;

import java.util.HashMap;
import java.util.Map;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

public class AVNetSDK {
	public static String app;
	public static final Map<Integer, String> logins = new HashMap<Integer, String>();
	public static int ptzLogin = -1, ptzCommand = -1;
	public static boolean ptzStop;
	private static int next = 1;

	public static void AV_Startup(String name) {
		app = name;
	}

	/**
	 * Makes no connection and accepts any user and password, unlike the real SDK, which logs in to
	 * the device.
	 */
	public static synchronized int AV_Login(String ip, int port, String user, String pwd) {
		if (ip == null || ip.length() == 0 || port <= 0)
			return -1;
		logins.put(next, ip + ":" + port);
		return next++;
	}

	public static synchronized void AV_Logout(int login) {
		logins.remove(login);
	}

	public static synchronized boolean AV_RealPlay(int login, int channel, BasicGLSurfaceView view) {
		String s = logins.get(login);
		view.playing = s == null ? null : s + "/" + channel;
		return s != null;
	}

	public static void AV_StopRealPlay(BasicGLSurfaceView view) {
		view.playing = null;
	}

	public static synchronized boolean AV_PTZControl(int login, int channel, int command, boolean stop) {
		ptzLogin = login;
		ptzCommand = command;
		ptzStop = stop;
		return logins.containsKey(login);
	}
}
