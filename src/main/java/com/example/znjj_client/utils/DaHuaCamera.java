/*
 * Drives the static AVNetSDK calls for one camera. INIT logs in and keeps the handle and channel.
 * SetVIew starts a real-time play into the GL view, and closeView stops it, then logs out. PZ
 * starts a PTZ command and sends the same command with the stop flag 500 ms later.
 */
package com.example.znjj_client.utils;

import android.content.Context;
import android.os.Handler;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

public class DaHuaCamera {
	BasicGLSurfaceView view;
	/**
	 * Bound to the constructing thread's looper, so the object must be built on a thread that has
	 * one, such as the main thread.
	 */
	Handler handler = new Handler();
	int login = -1;
	int channel;

	public DaHuaCamera(Context context, BasicGLSurfaceView view) {
		this.view = view;
	}

	public void INIT(String user, String pwd, String ip, int port, int subNumber) {
		channel = subNumber;
		login = AVNetSDK.AV_Login(ip, port, user, pwd);
	}

	public void SetVIew() {
		AVNetSDK.AV_RealPlay(login, channel, view);
	}

	public void closeView() {
		AVNetSDK.AV_StopRealPlay(view);
		AVNetSDK.AV_Logout(login);
	}

	// 云台转动一步：半秒后停止
	public void PZ(final int command) {
		AVNetSDK.AV_PTZControl(login, channel, command, false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AVNetSDK.AV_PTZControl(login, channel, command, true);
			}
		}, 500);
	}
}
