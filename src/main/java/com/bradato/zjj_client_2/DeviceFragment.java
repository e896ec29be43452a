/*
 * Shows one swipeable page per area in MenuActivity.areas. Each page lists that area's devices,
 * with one menu per device class name, and the fragment keeps the area name label,
 * MenuActivity.areaid and the ivsf icon in step with the page shown. Device rows are built once
 * per device id and cached in the static deviceListViews list, so updateVar and onActivityResult
 * can later refresh a row's value text with a requestVar command over TcpSocket. The static
 * handler, hmdeviceimg, menuViews and tvSelected are shared by every instance, and onCreateView
 * must run before rows are built, because it sets handler.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.Undevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceFragment extends Fragment{	
	private  View view;
	private   List<Area> areas;
	ViewPager pager;
	/**
	 * Id of the area whose page is current; it stays 1 until onCreateView copies
	 * MenuActivity.areaid, and only when some area exists.
	 */
	int select_area=1;
	public static TextView tvSelected;
	private static Handler handler;
	/**
	 * Background drawables keyed by device id, loaded from external storage by getDeviceView and
	 * reused for later rows of that device; a null result is stored too, and since get then
	 * returns null the image is loaded again next time.
	 */
	static HashMap<Integer,Object> hmdeviceimg;
	/**
	 * Position in areas of the page for select_area; it stays 0 when no area id matches.
	 */
	int index=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Created only once, because the static map outlives each fragment instance.
		if(hmdeviceimg==null){
			hmdeviceimg=new HashMap<Integer,Object>();
		}
	}
	@Override
	public void onStart() {
		System.out.println("DeviceFragment onStart()");
		// An areaidchange of -1 asks the fragment to jump back to the page at index; setCurrent
		// sets it to 100, so the jump happens once per request.
		if(MenuActivity.areaidchange==-1)	setCurrent();
		
		setAreaState();
		super.onStart();
	}
	
	/**
	 * Asks the server for the state of MenuActivity.areaid. A response of "0" shows R.drawable.sf
	 * and stores 0 in intSheFang, any other response shows unsf and stores 1, and a failure
	 * changes nothing.
	 */
	void setAreaState(){
		CMD cmd=new CMD();
		cmd.request.put("id", String.valueOf(MenuActivity.areaid));
		cmd.url="getAreaState";
		// kept here: the answer may come after this fragment has left its activity
		final Activity activity=getActivity();
		TcpSocket.NewInstans().send(cmd,getActivity().getApplicationContext() , MenuActivity.handler, new OnCmdRequestListener() {
			
			@Override
			public void onSuccess(CMD cmd) {
				if(cmd.response.equals("0")) {
					((ImageView)activity.findViewById(R.id.ivsf)).setBackgroundResource(R.drawable.sf);
					MenuActivity.intSheFang=0;
					}else {
					((ImageView)activity.findViewById(R.id.ivsf)).setBackgroundResource(R.drawable.unsf);
					MenuActivity.intSheFang=1;
				}
			
			}
			
			@Override
			public void onFailed(Exception e) {
				
			}
		});
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated");
	}
	@Override
	public void onStop() {
		System.out.println("onStop()");
		super.onStop();
	}
	 /**
	  * Shows the name of areas[index] and moves the pager there; it needs a non-empty areas list
	  * and a pager, so it works only after onCreateView.
	  */
	 void setCurrent() {
		((TextView)getActivity().findViewById(R.id.area)).setText( areas.get(index).getName());
		MenuActivity.areaidchange=100;
		System.out.println("index="+index);
		pager.setCurrentItem(index);
		
	}
	@Override
	public View onCreateView(LayoutInflater  inflater,ViewGroup container, Bundle savedInstanceState) {
		System.out.println("DeviceFragment.onCreateView");
		// A new Handler on each view creation, stored in the static field that every TcpSocket
		// call in this file passes.
		handler=new Handler();
		areas=MenuActivity.areas;
		view=inflater.inflate(R.layout.device_pager, null);
		if(areas.size()>0){
			select_area=MenuActivity.areaid;
		}
			pager=(ViewPager)view.findViewById(R.id.viewPager);
		if(areas.size()>0){
		select_area=MenuActivity.areaid;
		System.out.println("dev.select_area"+select_area);
		
		// Linear search for the page of the current area, e.g. ids [3,5,7] with areaid 5 give
		// index 1.
		for(int i=0;i<areas.size();i++){
			if(areas.get(i).getId()==select_area){
				index=i;
				break;
			}			
		}	
		
		System.out.println("onCreateView.index="+index);
		((TextView)getActivity().findViewById(R.id.area)).setText( areas.get(index).getName());	
		}
		// Each page is a new SingerView for areas[arg0], owned by the child fragment manager.
		pager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager()) {
			@Override
			public int getCount() {
				return areas.size();
			}
			@Override
			public Fragment getItem(int arg0) {
				
				SingerView f=new SingerView();
				f.setArea(areas.get(arg0));
				
				return f;
			}});
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				System.out.println("onPageSelected");
				((TextView)getActivity().findViewById(R.id.area)).setText( areas.get(arg0).getName());				
				// A swipe normally makes the new page's area current, but while areaidchange is -1
				// the pager is sent back to index instead.
				if(MenuActivity.areaidchange!=-1){
				MenuActivity.areaid=areas.get(arg0).getId();
				select_area=areas.get(arg0).getId();
				for(int i=0;i<areas.size();i++){
					if(areas.get(i).getId()==select_area){
						index=i;
						break;
					}
				}}else{
					setCurrent();
				}
				
				// Refreshes the icon for whichever area is current after the change.
				setAreaState();
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		return view;
	}
	/**
	 * A single area page. setArea must be called before its view is created; a page the framework
	 * rebuilds finds its area again by the id setArea keeps in its arguments.
	 */
	public static class SingerView extends Fragment {
		Area area;
		public SingerView setArea(Area area){
			this.area=area;
			Bundle args=new Bundle();
			args.putInt("areaId", area.getId());
			setArguments(args);
			return this;
		}
		@Override
		public View onCreateView(LayoutInflater  inflater,ViewGroup container, Bundle savedInstanceState) {
				// A page the framework rebuilds has a null area field, so it looks its area up by
				// the id kept in its arguments.
				if(area==null)area=MenuActivity.areaMap.get(getArguments().getInt("areaId"));
				View view=inflater.inflate(R.layout.device_view, null);				
				LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.menu_list);
				Map<String, String> classNameMap=new HashMap<String, String>();
				for(int i=0;i<MenuActivity.classes.size();i++){
					// one menu per distinct class name
					if(classNameMap.get(MenuActivity.classes.get(i).getName())==null){
						linearLayout.addView(getMenuView(MenuActivity.classes.get(i).getName(),area,getActivity()));
						classNameMap.put(MenuActivity.classes.get(i).getName(), MenuActivity.classes.get(i).getName());
					}
				}
				return view;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}	 
	}
	private static List<View> menuViews;
	/**
	 * Builds one class menu for an area, a titled block with a row for each device whose class id
	 * belongs to a class named className and whose area id equals area's. Undevice class and area
	 * ids are strings read with Integer.parseInt, so a non-numeric one throws
	 * NumberFormatException. A menu with no rows is kept but hidden with GONE, and each menu is
	 * recorded in menuViews so onDestroy can empty it.
	 */
	public static View getMenuView(String className,Area area,Activity activity){
		View v=View.inflate(activity, R.layout.device_menu_list, null);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A bottom margin of 1 dip separates stacked menus.
		layoutParams.setMargins(0, 0, 0, MyView.dip2px(activity, 1));
		v.setLayoutParams(layoutParams);
		TextView textView=(TextView)v.findViewById(R.id.textView1);
		textView.setText(className);
		LinearLayout layout=(LinearLayout)v.findViewById(R.id.ly);
		int count=0;
		for(int i=0;i<MenuActivity.classes.size();i++){ 
			if(MenuActivity.classes.get(i).getName().equals(className)){
				for(int j=0;j<MenuActivity.devices.size();j++){
					if(Integer.parseInt(MenuActivity.devices.get(j).getClasz())==MenuActivity.classes.get(i).getId()&&Integer.parseInt(MenuActivity.devices.get(j).getAreaid())==area.getId()){
						// Rows are reused by device id, so a device shown again keeps its row
						// view.
						DeviceListView deviceListView=findDeviceListViewByUndeviceId(MenuActivity.devices.get(j).getId());
						
						if(deviceListView==null){
							deviceListView=new DeviceListView(MenuActivity.devices.get(j), activity);
							deviceListViews.add(deviceListView);
						}else{
							// the cached view is already attached elsewhere or was built for another
							// activity, so build a fresh one
							if(deviceListView.getView().getParent()!=null||deviceListView.activity!=activity){
								deviceListViews.remove(deviceListView);
								deviceListView=new DeviceListView(MenuActivity.devices.get(j), activity);
								deviceListViews.add(deviceListView);
							}
						}
						layout.addView(deviceListView.getView());
						count++;
					}
				}  
			}
		}
		if(count==0){
			v.setVisibility(View.GONE);
		}
		if(menuViews==null)
			menuViews=new ArrayList<View>();
		menuViews.add(v);
		return v;
	}
	/**
	 * Builds a 70 dip row for one device, showing its background image and name, then sends two
	 * commands. getDeviceOnlineState writes "(response)" into tvState without an alert, and
	 * requestVar writes the reply into textView2 in yellow when the reply type is 0. A click
	 * stores the row's textView2 in tvSelected and starts DeviceWebviewActivity with the device id
	 * as request code, so onActivityResult knows which device to re-query.
	 */
	public static  View getDeviceView(final Activity activity,final Undevice undevice){
		View v=View.inflate(activity, R.layout.device_list, null);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyView.dip2px(activity, 70));
		v.setLayoutParams(layoutParams);	
		RelativeLayout rl=(RelativeLayout)v.findViewById(R.id.rl);
		if(hmdeviceimg.get(undevice.getId())==null){
		// Path is <external storage>/znjj/<cdkey>/<name>/operatepage/<des>/<number>.png, with
		// cdkey and name read from MainActivity.preferences and defaulting to empty text.
		Drawable tmpimg=BitmapDrawable.createFromPath(Environment.getExternalStorageDirectory()+"/znjj/"+MainActivity.preferences.getString("cdkey","")+"/"+MainActivity.preferences.getString("name","")+"/"+"operatepage/"+undevice.getDes()+"/"+undevice.getNumber()+".png");
		hmdeviceimg.put(undevice.getId(), tmpimg);
		rl.setBackgroundDrawable(tmpimg);
		}else{
			
			System.out.println("devi从hashmap中取");
			rl.setBackgroundDrawable((Drawable)hmdeviceimg.get(undevice.getId()));
		}
		TextView t1=(TextView)v.findViewById(R.id.textView1);
		t1.setText(undevice.getName());
		final TextView tvState=(TextView)v.findViewById(R.id.tvState);
		final TextView textView2=(TextView)v.findViewById(R.id.textView2);
		CMD cmd=new CMD();
		cmd.url="getDeviceOnlineState";
		cmd.request.put("undeviceId", String.valueOf(undevice.getId()));
	
		TcpSocket.NewInstans().send_no_alert(cmd, activity, handler, new OnCmdRequestListener() {
			@Override
			public void onSuccess(CMD cmd) {
				
				tvState.setText("("+cmd.response+")");
			}
			@Override
			public void onFailed(Exception e) {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
		
		CMD cmd1=new CMD();
		
		cmd1.request.put("undeviceId", String.valueOf(undevice.getId()));
		cmd1.url="requestVar";
	
		TcpSocket.NewInstans().send(cmd1, activity, handler, new OnCmdRequestListener() {
			@Override
			public void onSuccess(CMD cmd) {
				if (cmd.type==0) {
					textView2.setText(cmd.response);
					textView2.setTextColor(activity.getResources().getColor(R.color.tvYellow));
				}
			}
			@Override
			public void onFailed(Exception e) {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvSelected=(TextView) v.findViewById(R.id.textView2);
					Intent intent=new Intent(activity.getApplicationContext(), DeviceWebviewActivity.class);
					intent.putExtra("select_device", undevice.getId());
					activity.startActivityForResult(intent, undevice.getId());
				}
			});
		return v;
	}
	/**
	 * Cache entry for one device's row; getView builds the view on first use and keeps it with its
	 * textView2, so updateVar can rewrite the value text later.
	 */
	static class DeviceListView{
		Undevice undevice;
		View view;
		Activity activity;
		TextView textView;
		public DeviceListView(Undevice undevice,Activity activity) {
			this.undevice=undevice;
			this.activity=activity;
		}
		public View getView(){
			if(view==null){
				view=getDeviceView(activity,undevice);
				textView=(TextView)view.findViewById(R.id.textView2);
			}
			return view;
		}
		/**
		 * Uses textView, which is set only inside getView, so getView must have run first.
		 */
		public void updateVar() {
			CMD cmd=new CMD();
			cmd.request.put("undeviceId", String.valueOf(undevice.getId()));
			cmd.url="requestVar";
			TcpSocket.NewInstans().send(cmd, activity, handler, new OnCmdRequestListener() {
				@Override
				public void onSuccess(CMD cmd) {
					if (cmd.type==0) {
						textView.setText(cmd.response);
						textView.setTextColor(activity.getResources().getColor(R.color.tvYellow));
					}
				}
				@Override
				public void onFailed(Exception e) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Static, so cached rows outlive the fragment and are found again by device id in getMenuView
	 * and updateVar.
	 */
	private static List<DeviceListView> deviceListViews=new ArrayList<DeviceFragment.DeviceListView>();
	/**
	 * Returns the first entry with that device id, or null when none matches.
	 */
	static DeviceListView findDeviceListViewByUndeviceId(int id){
		for(int i=0;i<deviceListViews.size();i++){
			if(deviceListViews.get(i).undevice.getId()==id)
				return deviceListViews.get(i);
		}
		return null;
	}
	/**
	 * Refreshes the cached row for the given id. A non-numeric id or any other exception is
	 * swallowed, and an unknown id does nothing.
	 */
	public static void updateVar(String id) {
		try {
			int undeviceId=Integer.parseInt(id);
			DeviceListView deviceListView=findDeviceListViewByUndeviceId(undeviceId);
			if(deviceListView!=null){
				deviceListView.updateVar();
			}
		} catch ( Exception e) {
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		System.out.println("onActivityResult");
		System.out.println("requestCode="+requestCode);
		// requestCode is the device id given to startActivityForResult in getDeviceView, so it
		// names the device whose value is fetched again.
		if(tvSelected!=null){
			CMD cmd=new CMD();
			cmd.request.put("undeviceId", String.valueOf(requestCode));
			cmd.url="requestVar";
			final Activity activity=getActivity();
			TcpSocket.NewInstans().send(cmd, getActivity(), handler, new OnCmdRequestListener() {
				@Override
				public void onSuccess(CMD cmd) {
					if (cmd.type==0) {
						tvSelected.setText(cmd.response);
						tvSelected.setTextColor(activity.getResources().getColor(R.color.tvYellow));
					}
				}
				@Override
				public void onFailed(Exception e) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	    super.onActivityResult(requestCode,resultCode,data);  
    }
	@Override
	public void onDetach() {
		super.onDetach();
		Field childFragmentManager;
		try {
			// drop the stale child fragment manager so it is recreated on next attach
			childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	@Override
	public void onDestroy() {
		// Empties each menu's device layout so cached rows lose their parent and can be added
		// again; getMenuView would otherwise rebuild any row that still has one.
		if(menuViews!=null){
			for(int i=0;i<menuViews.size();i++){
				LinearLayout linearLayout=(LinearLayout)menuViews.get(i).findViewById(R.id.ly);
				linearLayout.removeAllViews();
			}
		}
		menuViews=null;
		super.onDestroy();
		
	}
}
