// Stands in for the Hikvision network SDK (HCNetSDK).
package com.hikvision.netsdk;

import java.util.HashMap;
import java.util.Map;

public class HCNetSDK {
	private static final HCNetSDK sdk = new HCNetSDK();
	public final Map<Integer, String> logins = new HashMap<Integer, String>();
	public final Map<Integer, String> plays = new HashMap<Integer, String>();
	public int ptzUser = -1, ptzCommand = -1, ptzStop = -1;
	private int next = 1;

	public static HCNetSDK getInstance() {
		return sdk;
	}

	/**
	 * Makes no connection and accepts any user and password; the real SDK logs in to the device
	 * over the network.
	 */
	public synchronized int NET_DVR_Login(String ip, int port, String user, String pwd) {
		if (ip == null || ip.length() == 0 || port <= 0)
			return -1;
		logins.put(next, ip + ":" + port);
		return next++;
	}

	public synchronized void NET_DVR_Logout(int user) {
		logins.remove(user);
	}

	public int NET_DVR_RealPlay(int user, int channel, RealPlayCallBack callBack) {
		String s;
		int play;
		synchronized (this) {
			if (!logins.containsKey(user))
				return -1;
			s = logins.get(user) + "/" + channel;
			play = next++;
			plays.put(play, s);
		}
		callBack.onData(play, s.getBytes());
		return play;
	}

	public synchronized void NET_DVR_StopRealPlay(int play) {
		plays.remove(play);
	}

	public synchronized boolean NET_DVR_PTZControl_Other(int user, int channel, int command, int stop) {
		ptzUser = user;
		ptzCommand = command;
		ptzStop = stop;
		return logins.containsKey(user);
	}

	public synchronized void NET_DVR_Cleanup() {
		logins.clear();
		plays.clear();
	}
}
