/*
 * Shows the device list for one area and class. It reads select_areaId and select_classId from the
 * starting intent, puts the matching area's name in the header and places a DeviceListFragmentNew
 * in R.id.center. Static fields hold lists and maps shared with other screens, and handler is
 * passed for TcpSocket replies. The activity joins ActivityList.activities in onCreate and leaves
 * it in onDestroy, and onActivityResult fetches the value of the device named by the request code.
 */
package com.bradato.zjj_client_2;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.DevClass;
import com.bradato.model.EventRecord;
import com.bradato.model.Scene;
import com.bradato.model.Undevice;

import java.util.List;
import java.util.Map;

public class DeviceListActivity extends FragmentActivity {
    public  static String userName = "admin";
	public static List<Undevice> devices;
    public static Map<String,List<Scene>> groupScene;
    public static List<Scene> scenes;
    public static List<DevClass> classes;
    public static Map<String,List<DevClass>> groupClass;
    public static Map<String,Map<String,List<Undevice>>> groupUndevice;
    public static List<EventRecord> records;
    public static List<Area> areas;
    public static int areaid=0;
    public static int areaidchange=100;
    public static TextView tvSelected;
	RelativeLayout[] bt;
	RelativeLayout rlRoom;
	LayoutInflater inflater;
	String userPwd;	
	
	MessageFragment messageFragment;
	CameraFrament cameraFrament;
	SetFragment setFragment;
	MusicFragment musicFragment;
	RecreationFragment recreationFragment;
	FragmentManager fragmentManager;
	OperateFragment operateFragment;
	Fragment needUpdateFragment;
	TimerListFragment timerListFragment;
	Scence scenceFragment;
	AlarmFragmentNew alarmFragment;
	DeviceFragment deviceFragment;
	DeviceListFragmentNew deviceListFragmentNew;
	ListActivity la;
	
	SharedPreferences preferences;
	FragmentTransaction ft;
	Intent intentreceive;
	
    ListView lvAreas;
    String[] areaName;
    
	boolean[] areaSheFang;
	public int select_classId;
	int select_areaId;
	TextView tvArea;
	ImageView ivUnread,ivUnend;
	public static int intSheFang=0;
	Button backButton;
	TextView className;	
	static int time=300000;
	
	static  Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist_new);		
		// Both ids default to 1 when the intent lacks them.
		select_areaId=getIntent().getIntExtra("select_areaId", 1);
		select_classId=getIntent().getIntExtra("select_classId", 1);
		className=(TextView)findViewById(R.id.className);
		backButton=(Button)findViewById(R.id.deviceback);
		areas=MenuActivity.areas;
		int index=0;
		// With no areas the header keeps its layout text; when no id matches, index stays 0 and
		// the first area's name is shown.
		if(areas.size()>0){
		
		for(int i=0;i<areas.size();i++){
			if(areas.get(i).getId()==select_areaId){
				index=i;
				break;
			}
			
		}		
		((TextView)findViewById(R.id.area)).setText( areas.get(index).getName());	
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		inflater = getLayoutInflater();
		// Registered here and removed again in onDestroy.
		ActivityList.activities.add(this);
		 // 设置Activity进出动画效果
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		fragmentManager = getSupportFragmentManager();		
		// This transaction adds no fragment; it only sets custom animations.
		fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out).commit();
		 // Static, so each new instance replaces the handler used for replies.
		 handler = new Handler();
		preferences = MainActivity.preferences;
		deviceListFragmentNew=new DeviceListFragmentNew();
		 ft = getSupportFragmentManager().beginTransaction();
		 ft.replace(R.id.center, deviceListFragmentNew);
		 ft.commit();
		 
	}
	 @Override
	    public void onActivityResult(int requestCode,int resultCode,Intent data){
		 	
		 	System.out.println("onActivityResult1");
			System.out.println("requestCode="+requestCode);
			// Runs only when tvSelected holds a target view; requestCode is taken as the device id
			// to query. A reply of type 0 replaces the text, and failures are ignored.
			if(tvSelected!=null){
				CMD cmd=new CMD();
				cmd.request.put("undeviceId", String.valueOf(requestCode));
				cmd.url="requestVar";
				TcpSocket.NewInstans().send(cmd, this, handler, new OnCmdRequestListener() {
					@Override
					public void onSuccess(CMD cmd) {
						if (cmd.type==0) {
							tvSelected.setText(cmd.response);
						}
					}
					@Override
					public void onFailed(Exception e) {
					}
				});
			}
	        super.onActivityResult(requestCode,resultCode,data);  
	    }
	/**
	 * Removes this activity from ActivityList.activities, pairing the add in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
}
