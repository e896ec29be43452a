/*
 * Plays one camera full screen, read from the JSON extra "camera". Type 1 plays through
 * HKSurfaceView and sends pan commands through HCNetSDK, type 0 streams through DaHuaCamera on a
 * GL surface, and any other type sets up neither. Playback starts in onResume and is torn down in
 * onPause or on the back key, so it is rebuilt each time the screen returns. Ten buttons share one
 * PT_CONTOL handler class, told apart by ids 1 to 10. Every touch or click shows the control bar
 * and stamps touchTime; delayed checks hide it later, and a quick second touch on the video closes
 * the screen.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.DaHuaCamera;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.hikvision.netsdk.HCNetSDK;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradato.model.Camera;
import com.bradato.utils.HKSurfaceView;

public class CamreaFullScreemActivity extends Activity {
	BasicGLSurfaceView basicGLSurfaceView;
	RelativeLayout camera_view;
	DaHuaCamera daHuaCamera;
	Camera camera;
	Handler handler;
	HKSurfaceView hksurfaceView;
	Button[] bt;
	LinearLayout ll;
	long firTouch;
	/**
	 * Time of the last touch or click; each hide check compares against it, so any newer touch
	 * keeps the bar visible.
	 */
	long touchTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_fullscreem);
		// Registered in the shared activity list here and removed in onDestroy.
		ActivityList.activities.add(this);
		handler = new Handler();
		camera = new Gson().fromJson(getIntent().getStringExtra("camera"),
				Camera.class);
		basicGLSurfaceView = new BasicGLSurfaceView(this);
		basicGLSurfaceView.init(new IViewListener() {
			@Override
			public void onViewMessage(int arg0, SurfaceView arg1, int arg2) {

			}
		});
		camera_view = (RelativeLayout) findViewById(R.id.rl);
		camera_view.addView(basicGLSurfaceView);
		hksurfaceView = (HKSurfaceView) findViewById(R.id.hkView);
		
		

		bt = new Button[10];
		bt[0] = (Button) findViewById(R.id.button1);
		bt[1] = (Button) findViewById(R.id.button2);
		bt[2] = (Button) findViewById(R.id.button3);
		bt[3] = (Button) findViewById(R.id.button4);
		bt[4] = (Button) findViewById(R.id.button5);
		bt[5] = (Button) findViewById(R.id.button6);
		bt[6] = (Button) findViewById(R.id.button7);
		bt[7] = (Button) findViewById(R.id.button8);
		bt[8] = (Button) findViewById(R.id.button9);
		bt[9] = (Button) findViewById(R.id.button10);
		ll=(LinearLayout)findViewById(R.id.ll);
		for (int i = 0; i < bt.length; i++) {
			// Ids start at 1, so bt[0] gets id 1 and bt[9] gets id 10, matching the switch cases.
			PT_CONTOL pt = new PT_CONTOL(i + 1);
			bt[i].setOnClickListener(pt);
			bt[i].setOnTouchListener(pt);
		}
		// hide the control bar after five seconds without touches
		handler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				if(System.currentTimeMillis()-touchTime>5000){
					ll.setVisibility(View.GONE);
				}
			}
		}, 6000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases playback before the default back handling finishes the activity; the field is
		// nulled so the close in onPause skips it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (daHuaCamera!=null) {
				daHuaCamera.closeView();
			}
			daHuaCamera=null;
			if(hksurfaceView.playFlag){
				hksurfaceView.stopPlay();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
	
	@Override
	public void onPause() {
		Log.i("Camera", "onPause");
		if(daHuaCamera!=null){
		daHuaCamera.closeView();
		}
		daHuaCamera=null;
		// The token matches the one given to postAtTime in onResume, so only that delayed restart
		// is cancelled.
		handler.removeCallbacksAndMessages(hksurfaceView);
		if(hksurfaceView.playFlag){
			hksurfaceView.stopPlay();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Type 1 hides the GL surface and plays through the Hikvision view instead.
		if (1 == camera.getType()) {
			hksurfaceView.setVisibility(View.VISIBLE);
			basicGLSurfaceView.setVisibility(View.GONE);
			hksurfaceView.setCameInfo(camera);
			hksurfaceView.startPlay();
			// plays again after 500 ms on the main thread; onPause drops it
			handler.postAtTime(new Runnable() {
				public void run() {
						if (hksurfaceView.playFlag) {
							hksurfaceView.stopPlay();
						}
						hksurfaceView.setCameInfo(camera);
						hksurfaceView.startPlay();
				};
			}, hksurfaceView, SystemClock.uptimeMillis() + 500);
			

			hksurfaceView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Example: a touch at 0 posts a check for 6000; a second touch at 2000 leaves
					// 6000 - 2000 = 4000, not over 5000, so the bar stays, and the second touch's
					// own check hides it at 8000.
					touchTime=System.currentTimeMillis();
					ll.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {		
						@Override
						public void run() {
							if(System.currentTimeMillis()-touchTime>5000){
								ll.setVisibility(View.GONE);
							}
						}
					}, 6000);
					// a second touch within 600 ms closes the full screen view
					if(System.currentTimeMillis()-firTouch<600){
						finish();
					}
					firTouch=System.currentTimeMillis();
					// Returning false leaves the event unconsumed for any other handling.
					return false;
				}
			});

		} else if (camera.getType() == 0) {
			hksurfaceView.setVisibility(View.GONE);
			basicGLSurfaceView.setVisibility(View.VISIBLE);

			daHuaCamera = new DaHuaCamera(this,
					basicGLSurfaceView);
			// Same address choice as the fragment: on WLAN, TcpSocket.ip with the camera's outside
			// port, otherwise the camera's own address and port.
			daHuaCamera.INIT(
					camera.getUserName(),
					camera.getUserPwd(),
					TcpSocket.isWlan?TcpSocket.ip:camera.getIp(),
					TcpSocket.isWlan?camera.getOutport():camera.getPort(),
					camera.getSubNumber());
			daHuaCamera.SetVIew();
			basicGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchTime=System.currentTimeMillis();
					ll.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {		
						@Override
						public void run() {
							if(System.currentTimeMillis()-touchTime>5000){
								ll.setVisibility(View.GONE);
							}
						}
					}, 6000);
					// Example: touches at 1000 and 1400 are 400 ms apart, under 600, so the second
					// one finishes the activity.
					if(System.currentTimeMillis()-firTouch<600){
						finish();
					}
					firTouch=System.currentTimeMillis();
					return false;
				}
			});
		}
	}
	
	
	/**
	 * Handles one button: onTouch runs on each touch event, onClick after release, and both use
	 * btid to choose the command.
	 */
	private class PT_CONTOL implements View.OnClickListener,
			View.OnTouchListener {
		int btid;

		public PT_CONTOL(int id) {
			btid = id;
		}
		
		@Override
		public void onClick(View arg0) {
			// A click counts as activity, so the bar stays visible until five seconds after the
			// last click.
			touchTime=System.currentTimeMillis();
			switch (btid) {
			// Buttons 1 to 4 act on either camera type; buttons 5 to 10 act only on a DaHuaCamera
			// stream and do nothing for type 1.
			case 1:

				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 21,
							1);

				} else {
					if(daHuaCamera!=null)
					daHuaCamera.PZ(0);
				}
				break;
			case 2:
				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 22,
							1);

				} else {
					if(daHuaCamera!=null)
					daHuaCamera.PZ(1);
				}
				break;
			case 3:
				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 23,
							1);

				} else {
					if(daHuaCamera!=null)
					daHuaCamera.PZ(2);
				}
				break;
			case 4:
				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 24,
							1);

				} else {
					if(daHuaCamera!=null)
					daHuaCamera.PZ(3);
				}
				break;
			case 5:

				// For buttons 1 to 6 the argument passed to PZ is btid - 1; buttons 7 to 10 pass
				// btid itself.
				if (1 != camera.getType()&&daHuaCamera!=null) {
					daHuaCamera.PZ(4);
				}
				break;
			case 6:
				if (1 != camera.getType()&&daHuaCamera!=null) {
					daHuaCamera.PZ(5);
				}
				break;
			case 7:
				if (1 != camera.getType()&&daHuaCamera!=null) {
					daHuaCamera.PZ(7);
				}
				break;
			case 8:
				if (1 != camera.getType()&&daHuaCamera!=null) {
					daHuaCamera.PZ(8);
				}
				break;
			case 9:
				if (1 != camera.getType()&&daHuaCamera!=null) {
					daHuaCamera.PZ(9);
				}
				break;

			case 10:
				if (1 != camera.getType()&&daHuaCamera!=null) {
					daHuaCamera.PZ(10);
				}
				break;

			}
			
			
			// Re-arms the hide check after each click.
			handler.postDelayed(new Runnable() {		
				@Override
				public void run() {
					if(System.currentTimeMillis()-touchTime>5000){
						ll.setVisibility(View.GONE);
					}
				}
			}, 6000);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only type 1 cameras on buttons 1 to 4 send a command here, with final argument 0;
			// onClick sends the same command with 1 once the press ends.
			switch (btid) {
			case 1:

				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 21,
							0);

				} 
				break;
			case 2:
				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 22,
							0);

				} 
				break;
			case 3:
				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 23,
							0);

				}
				break;
			case 4:
				if (1 == camera.getType()) {
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(
							camera.getiLogID(), 1, 24,
							0);

				}
				break;
			}
			// Returning false lets the button still receive the click that follows.
			return false;
		}

	}
}
