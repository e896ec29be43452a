/*
 * Shows the cameras stored as JSON in shared preferences and plays one at a time: type 1 through
 * the HKSurfaceView from the layout, type 0 through a DaHuaCamera that renders into a
 * BasicGLSurfaceView added at runtime. A list tap, a horizontal fling on the camera frame and
 * onResume all pick an index, write it to the static position and call setCameraView.
 * setCameraView refreshes the dots and the list highlight, then posts setCameraViewTemp to the
 * handler. setCameraViewTemp closes whatever stream is open before it starts the new one.
 * onCreateView must bind the views before onActivityCreated and onResume use them, and onPause and
 * onDestroy close both players.
 */
package com.bradato.zjj_client_2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.DaHuaCamera;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradato.model.Camera;
import com.bradato.utils.HKSurfaceView;

import java.util.List;

public class CameraFragmentNew extends Fragment{
	private View view;
	FrameLayout camerafl;
	ListView lvCamlist;
	BasicGLSurfaceView basicGLSurfaceView;
	RelativeLayout rl;
	CareraListAdapter careraListAdapter;
	TextView cameraName;
	TextView count;
	GestureDetector myDectector;
	/**
	 * Static, so the value outlives this instance; -1 means nothing is selected yet. The adapter
	 * uses it to highlight a row, and the delayed type 1 retry checks it to tell whether a newer
	 * choice has replaced its own.
	 */
	static int currentSelected=-1;
	/**
	 * Static index of the camera being shown. onResume clamps it into range before use, so a value
	 * left over from a longer list falls back to 0.
	 */
	static int position=0;
	/**
	 * Time of the last touch seen by either video view's listener; two touches less than 600 ms
	 * apart open the full-screen view.
	 */
	long firTouch=0;
	LinearLayout viewGroup;
	ImageView[] imageViews;
	List<Camera> cameras;
	LayoutInflater inflate;
	ImageView imageView;
	HKSurfaceView hksurfaceView;
	Handler handler;
	SharedPreferences preferences;
	public DaHuaCamera daHuaCamera;
	static boolean isHaiKangFirst=true;//从禁止到开启是不是第一次打开由于海康不能连续操作，所以用这个标志解决一下布丁狗
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler=new Handler();
		preferences=MainActivity.preferences;
		basicGLSurfaceView=new BasicGLSurfaceView(getActivity());
		basicGLSurfaceView.init(new IViewListener() {
			@Override
			public void onViewMessage(int what, SurfaceView surfaceView, int extra) {
			}
		});
		// The "[]" default makes a missing entry parse to an empty list, which leads to the toast
		// branch below instead of a null list.
		cameras=new Gson().fromJson(preferences.getString("cameras", "[]"), new TypeToken<List<Camera>>(){}.getType());//转化得到监控设备列表
		rl=(RelativeLayout) view.findViewById(R.id.rl);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		basicGLSurfaceView.setLayoutParams(params);
		// Starts with the type 0 view showing; setCameraViewTemp swaps visibility per camera type.
		hksurfaceView.setVisibility(View.GONE);
		basicGLSurfaceView.setVisibility(View.VISIBLE);
		String listName[]=new String[cameras.size()];
		for (int i = 0; i < listName.length; i++) {
			listName[i]=cameras.get(i).getName();
		}
		careraListAdapter=new CareraListAdapter();
		lvCamlist.setAdapter(careraListAdapter);
		lvCamlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cameraName.setText(cameras.get(position).getName());
				count.setText((position+1)+"/"+cameras.size());
				setPosition(position);
				setCameraView(position,cameras.get(position));
			}
		});
		rl.addView(basicGLSurfaceView);
		// With no cameras, no gesture listener or dots are set up; onResume also skips playback
		// because the list is empty.
		if(cameras.size()>0){//监控设备有效就加载监控
			cameraName.setText(cameras.get(0).getName());
			count.setText("1/"+cameras.size());
			myDectector=new GestureDetector(getActivity(),new MyGestureListener());//手势监听器
			// Passing on the detector's result matters: onDown returns true, so the frame keeps
			// getting the rest of the gesture and onFling can fire.
			camerafl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	             return myDectector.onTouchEvent(event);//返回一个手势的回调
				}
			});
			viewGroup=(LinearLayout) view.findViewById(R.id.viewGroup);
			// Empties the dot row if dots were built before, so exactly one dot per camera
			// remains.
			if (imageViews!=null) {
				viewGroup.removeAllViews();
			}
			imageViews=new ImageView[cameras.size()];		
			for (int i = 0; i < cameras.size(); i++) {////添加提示点
				imageView=new ImageView(getActivity());
				// Each dot is 20 by 20 pixels with 20 pixels of padding on the left and right.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i]=imageView;								
				viewGroup.addView(imageViews[i]);
			}
		}else {
			Toast.makeText(getActivity().getApplicationContext(),"没有可用的视频监控设备", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		inflate=inflater;
		view = inflater.inflate(R.layout.camera_view3, null);
		camerafl=(FrameLayout) view.findViewById(R.id.camerafl);
		lvCamlist=(ListView) view.findViewById(R.id.lvCamlist);
		cameraName=(TextView) view.findViewById(R.id.cameraName);
		count=(TextView) view.findViewById(R.id.count);
		hksurfaceView=(HKSurfaceView) view.findViewById(R.id.hkView);
		return view;
	}
	@Override
	public void onDestroy() {
		// 释放资源和销毁时的一些操作
	     if(null!=daHuaCamera){
			daHuaCamera.closeView();
	     }
		daHuaCamera=null;
		if (hksurfaceView.playFlag) {
			hksurfaceView.stopPlay();
		}
		super.onDestroy();
	}
	
	public void setCameraView(final int index,final Camera camera){////设置当前监控设备视图
		// Skips only a type 1 camera that is already selected and still playing, because
		// restarting it would break the running stream. Note that position, not index, is stored
		// as the selection, so callers set position first.
		if (!(currentSelected == getPosition()&&1==camera.getType()&&hksurfaceView.playFlag)) {
			currentSelected=position;
			// Highlights the dot at position; imageViews must have one entry per camera, which
			// onActivityCreated ensures.
			for (int i = 0; i < cameras.size(); i++) {///改变点位置
				if (i==position) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				}else
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			careraListAdapter.notifyDataSetChanged();
			// The setup runs as a posted message on the handler's thread, after the current touch
			// or lifecycle callback returns. Any exception from it is swallowed, so a failed
			// switch just leaves no video.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						setCameraViewTemp(index,camera);
						// The first type 1 start after onPause runs the setup twice: once here and
						// again on the main thread after 500 ms, unless the fragment paused or
						// another camera was chosen by then. isHaiKangFirst then stays false
						// until the next onPause.
						if ((1==camera.getType())&&isHaiKangFirst==true) {//海康威视
							isHaiKangFirst=false;
							handler.postDelayed(new Runnable(){
							//初始化海康的时候，我们需要给0.5秒的时间，否则丧尸
							public void run() {
								if (isResumed()&&currentSelected==index)
								setCameraViewTemp(index,camera);
							};
							}, 500);
							
						}
					} catch (Exception e) {
						// 切换时的异常直接忽略
					}
				}
				
			});		
		} else {
			Log.e("HKSurfaceView", "监控正在播放");
		}
	}
	/**
	 * Closes the Dahua view and stops the HK player first, so at most one stream runs. The same
	 * position is then written back to the static field, which matters when this runs from the
	 * delayed retry.
	 */
	public void setCameraViewTemp(int position,final Camera camera){//真正设置视图
		if (null != daHuaCamera) {
		  daHuaCamera.closeView();
		}
		if (hksurfaceView.playFlag) {
			hksurfaceView.stopPlay();
		}
		if(1==camera.getType()){//海康摄像头播放
			hksurfaceView.setVisibility(View.VISIBLE);
			basicGLSurfaceView.setVisibility(View.GONE);
			hksurfaceView.setCameInfo(camera);
			hksurfaceView.startPlay();
			setPosition(position);
			// Replaces the touch listener on each start so a double tap sends the camera now
			// showing, as JSON, to the full-screen activity.
			hksurfaceView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if((System.currentTimeMillis()-firTouch)<600){//连击
						Intent intent=new Intent(getActivity(), CamreaFullScreemActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("camera",new Gson().toJson(camera));
						startActivity(intent);
					}
					firTouch=System.currentTimeMillis();
					return false;
				}
			});
		}else if(camera.getType()==0){//大华摄像头
			hksurfaceView.setVisibility(View.GONE);
			basicGLSurfaceView.setVisibility(View.VISIBLE);		
			daHuaCamera = new DaHuaCamera(getActivity(),basicGLSurfaceView);
			// When TcpSocket.isWlan is true, the stream goes to TcpSocket.ip on the camera's
			// outport; otherwise it goes to the camera's own ip and port.
			daHuaCamera.INIT(camera.getUserName(), camera.getUserPwd(),
					TcpSocket.isWlan ? TcpSocket.ip : camera.getIp(),
							TcpSocket.isWlan ? camera.getOutport()
									: camera.getPort(),
									camera.getSubNumber());
			daHuaCamera.SetVIew();
			setPosition(position);
			basicGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if((System.currentTimeMillis()-firTouch)<600){//连击
						Intent intent=new Intent(getActivity(), CamreaFullScreemActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("camera",new Gson().toJson(camera));
						startActivity(intent);
					}
					firTouch=System.currentTimeMillis();
					return false;
				}
			});
		}
	 }
	/**
	 * Closes both players when the fragment leaves the screen; onResume restarts the camera at
	 * position.
	 */
	@Override
	public void onPause() {
		// 暂停和停止时的一些操做 
		Log.i("Camera", "onPause");
		if(null!=daHuaCamera){
			daHuaCamera.closeView();
		}
		// A reset here means the next type 1 start runs the extra delayed setup again.
		isHaiKangFirst=true;//下次打开海康时重新当作第一次
		daHuaCamera=null;
		if (hksurfaceView.playFlag) {
			hksurfaceView.stopPlay();
		}
		super.onPause();
	}
	@Override
	public void onResume() {//恢复摄像头连接
		// cameras is null until onActivityCreated has run, hence the check.
		if (cameras!=null&&cameras.size()>0) {
			// Example: position 4 with 3 cameras falls outside 0..2, so it becomes 0 and the
			// counter reads "1/3".
			if (getPosition()<0||getPosition()>cameras.size()-1) {
				setPosition(0);
			}
			count.setText((getPosition()+1)+"/"+cameras.size());
			cameraName.setText(cameras.get(getPosition()).getName());
			setCameraView(getPosition(), cameras.get(getPosition()));
		}
		super.onResume();
	}
	
	class CareraListAdapter extends BaseAdapter {	
		@Override
		public int getCount() {
			return cameras.size();
		}
		@Override
		public Object getItem(int position) {
			return cameras.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row. The area name comes from MenuActivity.areaMap keyed by
			// the camera's area id.
			View view = inflate.inflate(R.layout.cameralistitemnew, null);
			Camera camera=cameras.get(position);
			TextView cameraName=(TextView) view.findViewById(R.id.cameraName);
			TextView areaName=(TextView) view.findViewById(R.id.areaName);
			TextView number=(TextView) view.findViewById(R.id.number);
			number.setText(position+1+"");
			cameraName.setText(camera.getName());
			areaName.setText("所属房间:"+MenuActivity.areaMap.get(camera.getAreaId()).getName());
			// The row matching currentSelected gets the top_bg background; all others get ds.
			if (currentSelected == position) {
				view.setBackgroundResource(R.drawable.top_bg);
			}else {
				view.setBackgroundResource(R.drawable.ds);
			}	
			return view;
		}
	}
	
	/**
	 * Only onFling changes state. onDown returns true, which the detector needs before it can
	 * report a fling.
	 */
	private final class MyGestureListener implements
	    android.view.GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A finger moving more than 100 pixels left with any nonzero horizontal speed goes to
			// the next camera; from the last one it wraps to the first. Example: 3 cameras at
			// position 2 go to 0, and the counter shows "1/3".
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
				if (getPosition() < cameras.size() - 1) {
					setPosition(getPosition()+1);
					count.setText((getPosition()+1)+"/"+cameras.size());
					cameraName.setText(cameras.get(getPosition()).getName());
					setCameraView(getPosition(), cameras.get(getPosition()));
				}else if (getPosition() == cameras.size() - 1) {
					 setPosition(0);
					count.setText((getPosition()+1)+"/"+cameras.size());
					cameraName.setText(cameras.get(getPosition()).getName());
				    setCameraView(getPosition(), cameras.get(getPosition()));
				}
			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
				if (getPosition() > 0) {
					setPosition(getPosition()-1);
					count.setText((getPosition()+1)+"/"+cameras.size());
					cameraName.setText(cameras.get(getPosition()).getName());
					setCameraView(getPosition(), cameras.get(getPosition()));
				}else if (getPosition() == 0) {
					setPosition(cameras.size() - 1);
					count.setText((getPosition()+1)+"/"+cameras.size());
					cameraName.setText(cameras.get(getPosition()).getName());
					setCameraView(getPosition(), cameras.get(getPosition()));
				}
			}
			return false;
		}
	}
	/**
	 * Static accessors, so every instance of this fragment reads and writes the same index.
	 */
	public static int getPosition() {
		return position;
	}
	public static void setPosition(int position) {
		CameraFragmentNew.position = position;
	}	

}
