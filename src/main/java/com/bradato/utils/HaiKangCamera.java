/*
 * Drives the HCNetSDK singleton for one camera channel. INIT logs in and keeps the user handle.
 * SetVIew starts a real-time play on that handle, and its callback hands each data block to the
 * Player to draw on the view's surface. logout stops the play, then the player, then the login, in
 * that order. Cleanup releases the SDK as a whole, not only this camera.
 */
package com.bradato.utils;

import android.content.Context;
import android.view.SurfaceView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.RealPlayCallBack;

import org.MediaPlayer.PlayM4.Player;

public class HaiKangCamera {
	SurfaceView view;
	Player player;
	int channel;
	int userId = -1;
	int playId = -1;

	public HaiKangCamera(Context context, SurfaceView view, Player player, int subNumber) {
		this.view = view;
		this.player = player;
		channel = subNumber;
	}

	public void INIT(String user, String pwd, String ip, int port) {
		userId = HCNetSDK.getInstance().NET_DVR_Login(ip, port, user, pwd);
	}

	public void SetVIew() {
		playId = HCNetSDK.getInstance().NET_DVR_RealPlay(userId, channel, new RealPlayCallBack() {
			@Override
			public void onData(int play, byte[] data) {
				player.play(view.getHolder(), data);
			}
		});
	}

	public void logout() {
		HCNetSDK.getInstance().NET_DVR_StopRealPlay(playId);
		player.stop(view.getHolder());
		HCNetSDK.getInstance().NET_DVR_Logout(userId);
	}

	public void Cleanup() {
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}
}
