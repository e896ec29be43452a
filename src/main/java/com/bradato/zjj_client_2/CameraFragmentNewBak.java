/*
 * Shows live video from one camera at a time, chosen from a list kept as JSON in shared
 * preferences, with a side list, a name label and an "n/total" counter. onCreateView inflates the
 * layout and finds the widgets. onActivityCreated then loads the cameras, adds one
 * BasicGLSurfaceView to the layout and opens the first camera. Each switch, from a list click or a
 * horizontal fling, updates the labels and calls setCameraView, which closes the previous
 * DaHuaCamera before building a new one on the same surface. The static position and daHuaCamera
 * fields are shared by every instance of the class.
 */
package com.bradato.zjj_client_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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

import java.util.List;

public class CameraFragmentNewBak extends Fragment {
	BasicGLSurfaceView basicGLSurfaceView;
	TextView cameraName;
	/**
	 * Written only by list clicks; flings move position instead.
	 */
	static int currentSelected = 0;
	/**
	 * Static, so one reference serves all instances; it is closed before each replacement and
	 * closed and nulled in onDestroy.
	 */
	public static DaHuaCamera daHuaCamera;
	TextView count;
	FrameLayout camerafl;
	GestureDetector myDectector;
	/**
	 * Index of the shown camera, which the fling handler uses to pick the neighbour; reset to 0 in
	 * onCreateView and set by setCameraView.
	 */
	static int position = 0;
	RelativeLayout rl;
	Handler handler;
	SharedPreferences preferences;
	List<Camera> cameras;
	private View view;
	LayoutInflater inflate;
	ListView lvCamlist;

	/**
	 * Time in ms of the last touch on the video surface, compared with the next touch to detect a
	 * double touch.
	 */
	long firTouch = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new Handler();
		// Private preferences file named "0"; its "cameras" entry holds the camera list as JSON.
		preferences = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE);

		basicGLSurfaceView = new BasicGLSurfaceView(getActivity());
		// The listener ignores every view message.
		basicGLSurfaceView.init(new IViewListener() {

			@Override
			public void onViewMessage(int arg0, SurfaceView arg1, int arg2) {

			}
		});
		// The "[]" default makes cameras an empty list rather than null when the key is missing,
		// so the size checks below still work.
		cameras = new Gson().fromJson(preferences.getString("cameras", "[]"), new TypeToken<List<Camera>>() {
		}.getType());
		// The fragment lifecycle runs onCreateView before this method, so view and the widget
		// fields it filled are ready here.
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		basicGLSurfaceView.setLayoutParams(params);
		String[] listName = new String[cameras.size()];

		for (int i = 0; i < listName.length; i++) {
			listName[i] = cameras.get(i).getName();
		}
		lvCamlist.setAdapter(new CareraListAdapter());
		lvCamlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row p shows camera p; for example, row index 2 of 5 sets the counter to "3/5".
				cameraName.setText(cameras.get(position).getName());
				count.setText((position + 1) + "/" + cameras.size());
				currentSelected = position;
				setCameraView(position, cameras.get(position));
			}
		});

		// The surface is added whether or not any camera exists.
		rl.addView(basicGLSurfaceView);

		// The detector is attached only when a camera exists, so a fling can never index an empty
		// list.
		if (cameras.size() > 0) {
			setCameraView(0, cameras.get(0));
			cameraName.setText(cameras.get(0).getName());
			count.setText("1" + "/" + cameras.size());
			myDectector = new GestureDetector(getActivity(), new MyGestureListener());
			// onDown returns true, so the detector's result marks the gesture as handled and its
			// later events, which onFling needs, keep reaching this listener.
			camerafl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return myDectector.onTouchEvent(event);
				}
			});

		} else {
			// With no cameras, only a short toast appears; no camera is opened and no gesture
			// handling is set up.
			Toast.makeText(getActivity().getApplicationContext(), "\u6ca1\u6709\u53ef\u7528\u7684\u89c6\u9891\u76d1\u63a7\u8bbe\u5907", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflate = inflater;
		view = inflater.inflate(R.layout.camera_view3, null);
		camerafl = (FrameLayout) view.findViewById(R.id.camerafl);
		lvCamlist = (ListView) view.findViewById(R.id.lvCamlist);
		cameraName = (TextView) view.findViewById(R.id.cameraName);
		count = (TextView) view.findViewById(R.id.count);
		position = 0;
		return view;
	}

	@Override
	public void onDestroy() {
		// Nulling the shared reference keeps a later setCameraView from closing the same camera a
		// second time.
		if (daHuaCamera != null) {
			daHuaCamera.closeView();

		}
		daHuaCamera = null;
		super.onDestroy();
	}

	/**
	 * Replaces the current connection with one for camera on the shared surface and records index
	 * as position; callers update the labels themselves.
	 */
	public void setCameraView(final int index, final Camera camera) {
		
		if (daHuaCamera != null) {
			daHuaCamera.closeView();
		}

		daHuaCamera = new DaHuaCamera(getActivity(), basicGLSurfaceView);
		// When TcpSocket.isWlan is true, the host comes from TcpSocket.ip and the port from the
		// camera's outport; otherwise the camera's own ip and port are used.
		daHuaCamera.INIT(camera.getUserName(), camera.getUserPwd(), TcpSocket.isWlan ? TcpSocket.ip : camera.getIp(), TcpSocket.isWlan ? camera.getOutport() : camera.getPort(), camera.getSubNumber());
		daHuaCamera.SetVIew();
		
		position = index;
		// two touches within 600 ms open the full-screen view
		basicGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// firTouch is updated after this check on every touch, so a first touch only arms
				// it. The listener is replaced on each switch, so the camera sent as JSON under
				// "camera" is the one captured at that switch.
				if (System.currentTimeMillis() - firTouch < 600) {
					Intent intent = new Intent(getActivity(), CamreaFullScreemActivity.class);
					intent.putExtra("camera", new Gson().toJson(camera));
					startActivity(intent);
				}
				
				firTouch = System.currentTimeMillis();

				// Returning false leaves the event unconsumed.
				return false;
			}
		});
		
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Turns a horizontal fling over camerafl into a move to the next or previous camera, wrapping
	 * at both ends.
	 */
	private final class MyGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		// velocityX x轴速度 velocityY y轴速度
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A leftward move of more than 100 px at any nonzero horizontal speed goes to the next
			// camera; with 3 cameras at position 2 it wraps to 0 and the counter shows "1/3".
			if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 0) {
				if (position < cameras.size() - 1) {
					position += 1;
					count.setText((position + 1) + "/" + cameras.size());

					cameraName.setText(cameras.get(position).getName());

					setCameraView(position, cameras.get(position));

				} else if (position == cameras.size() - 1) {
					position = 0;
					count.setText((position + 1) + "/" + cameras.size());
					cameraName.setText(cameras.get(position).getName());
					setCameraView(position, cameras.get(position));

				}
			} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 0) {
				// A rightward move goes back one; with 3 cameras at position 0 it wraps to 2 and
				// shows "3/3".
				if (position > 0) {
					position -= 1;
					count.setText((position + 1) + "/" + cameras.size());
					cameraName.setText(cameras.get(position).getName());
					setCameraView(position, cameras.get(position));
				} else if (position == 0) {
					position = cameras.size() - 1;
					count.setText((position + 1) + "/" + cameras.size());
					cameraName.setText(cameras.get(position).getName());
					setCameraView(position, cameras.get(position));
				}
			}
			// Returns false, so the fling is not reported as consumed.
			return false;
		}
	}

	/**
	 * Serves the side list straight from cameras, one row per camera showing its name and room; an
	 * item's id is its row index.
	 */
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
			// convertView is not reused, so each call inflates a new row.
			View view = inflate.inflate(R.layout.cameralistitemnew, null);
			Camera camera = cameras.get(position);
			TextView cameraName = (TextView) view.findViewById(R.id.cameraName);
			TextView areaName = (TextView) view.findViewById(R.id.areaName);
			cameraName.setText(camera.getName());
			// Each camera's area id must be a key of MenuActivity.areaMap; otherwise get returns
			// null and getName throws.
			areaName.setText("\u6240\u5c5e\u623f\u95f4:" + MenuActivity.areaMap.get(camera.getAreaId()).getName());

			return view;
		}

	}
}
