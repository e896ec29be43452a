/*
 * Shows live video from cameras stored as a JSON list under the "cameras" preference, one camera
 * at a time, on a GL surface added to the layout. setCameraView is the one place that opens a
 * stream: it closes whatever the static daHuaCamera holds, builds a new one on the surface and
 * remembers the index. nextPage and prevPage step through the list. onPause closes the stream, and
 * onResume reopens the remembered camera only when a caller has set isOpen.
 */
package com.bradato.zjj_client_2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.znjj_client.utils.DaHuaCamera;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradato.model.Camera;

import java.lang.reflect.Type;
import java.util.List;

public class CameraFrament extends Fragment {
	private View view;
	BasicGLSurfaceView basicGLSurfaceView;
	/**
	 * Static, so one stream is shared by every instance of the fragment; null means no stream is
	 * open, which the startup post and the close paths test.
	 */
	public static DaHuaCamera daHuaCamera;
	RelativeLayout rl;
	Button btnCamera;
	int position;
	boolean isOpen=false;
	SharedPreferences preferences;
	List<Camera> cameras;
	Handler handler;
	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	/**
	 * Index of the camera shown; nextPage and prevPage keep it within 0..size-1.
	 */
	int currentPage=0;

	public int nextPage(){
		// At the last camera nothing changes: with three cameras and currentPage 2, the test 2 < 2
		// fails and 2 is returned without reopening.
		if(currentPage<cameras.size()-1){
			currentPage+=1;
			setCameraView(currentPage, cameras.get(currentPage));
		}

		return currentPage;
	}
	public int prevPage(){
		if(currentPage>0){
			currentPage-=1;
			setCameraView(currentPage, cameras.get(currentPage));
		}
		return  currentPage;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.camera_view2, null);
		handler=new Handler();
		preferences = MainActivity.preferences;
		basicGLSurfaceView = new BasicGLSurfaceView(getActivity());
		basicGLSurfaceView.init(new IViewListener() {
			@Override
			public void onViewMessage(int arg0, SurfaceView arg1, int arg2) {
				
			}
		});
		Gson gson = new Gson();
		Type type = new TypeToken<List<Camera>>() {
		}.getType();
		// A missing preference falls back to "[]", so cameras is an empty list rather than null.
		cameras = gson.fromJson(
				preferences.getString("cameras", "[]"),
				type);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		basicGLSurfaceView.setLayoutParams(params);
		String[] listName = new String[cameras.size()];
		for (int i = 0; i < listName.length; i++) {
			listName[i] = cameras.get(i).getName();
		}
		rl.addView(basicGLSurfaceView);
		// Runs after onCreateView returns; it opens the first camera only if no stream is open and
		// the list is not empty, and swallows any exception from opening.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
				if (daHuaCamera == null&&cameras.size()>0) {
					setCameraView(0, cameras.get(0));
				}}catch(Exception e){}
			}
		});
		 btnCamera = (Button)view.findViewById(R.id.btnCamera);
		 btnCamera.setVisibility(View.GONE);
		return view;
	}
	@Override
	public void onDestroy() {
		if(daHuaCamera!=null){
		daHuaCamera.closeView();
		daHuaCamera=null;
		}
		super.onDestroy();
	}
	
	public synchronized void setCameraView(int position,Camera camera) {
		// The old stream is closed before the field is replaced, otherwise it would stay open with
		// no reference left to close it.
		if (daHuaCamera != null) {
			daHuaCamera.closeView();
		}
		daHuaCamera = new DaHuaCamera(getActivity(),
				basicGLSurfaceView);
		// on WLAN connect through the gateway address and the camera's outside port
		daHuaCamera.INIT(
				camera.getUserName(),
				camera.getUserPwd(),
				TcpSocket.isWlan?TcpSocket.ip:camera.getIp(),
						TcpSocket.isWlan?camera.getOutport():camera.getPort(),
				camera.getSubNumber());
		daHuaCamera.SetVIew();
		// Kept so openCamera can reopen the same camera after a pause.
		this.position=position;
		basicGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firTouch=System.currentTimeMillis();
				return false;
			}
		});
	}
	
	long firTouch=0;
	@Override
	public void onPause() {
		closeCamera();
		super.onPause();
	}
	public synchronized void closeCamera(){
		try{
			if (daHuaCamera != null) {
				System.out.println("视频监控关闭了");
				daHuaCamera.closeView();
				daHuaCamera=null;
			}
		}catch(Exception e){
			
		}
	}
	public synchronized void openCamera(){
		System.out.println("视频监控打开了");
		// Requires position to index cameras; with an empty list get throws.
		setCameraView(position, cameras.get(position));
	}
	@Override
	public void onResume() {
		if(isOpen){
			openCamera();
		}
		super.onResume();
	}
}
