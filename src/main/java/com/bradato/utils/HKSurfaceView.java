/*
 * A SurfaceView that shows one camera's live stream through HaiKangCamera. setCameInfo must come
 * before startPlay, which logs in, writes the login handle back onto the Camera, starts playback
 * and sets playFlag. stopPlay relies on the HaiKangCamera that startPlay created.
 */
package com.bradato.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.bradato.model.Camera;
import com.example.znjj_client.utils.TcpSocket;

import org.MediaPlayer.PlayM4.Player;

public class HKSurfaceView extends SurfaceView {
	public boolean playFlag = false;
	Camera camera;
	HaiKangCamera hk;

	public HKSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameInfo(Camera camera) {
		this.camera = camera;
	}

	// 外网时经控制中心地址和外部端口连接
	public void startPlay() {
		hk = new HaiKangCamera(getContext(), this, Player.getInstance(), camera.getSubNumber());
		hk.INIT(camera.getUserName(), camera.getUserPwd(), TcpSocket.isWlan ? TcpSocket.ip : camera.getIp(), TcpSocket.isWlan ? camera.getOutport() : camera.getPort());
		camera.setiLogID(hk.userId);
		hk.SetVIew();
		// Play handles start at -1 and the SDK gives a negative one when play is refused, so
		// playFlag is true only for a granted play.
		playFlag = hk.playId >= 0;
	}

	public void stopPlay() {
		// Called before any startPlay, hk is still null and this throws.
		hk.logout();
		playFlag = false;
	}
}
