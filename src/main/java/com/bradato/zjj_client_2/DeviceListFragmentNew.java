/*
 * Shows the devices of the current area in a ViewPager with one page per device class, taken from
 * MenuActivity.groupClass and groupUndevice, both keyed by the area id as a string. The adapter
 * builds one SingerView per class, and each page fills its list with rows from DeviceListView.
 * Those rows are kept in the static deviceListViews list so that a device id leads back to its
 * row. A row asks the server for its current value with a requestVar command through TcpSocket and
 * writes the reply into the row. This happens when the opening page is first built, when a page is
 * selected, and when a device's detail screen returns. The static fields are shared by all
 * instances, so onCreateView resets index and handler and onDestroy empties the row cache.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.DevClass;
import com.bradato.model.Undevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListFragmentNew extends Fragment {
	private List<Area> areas;
	ViewPager pager;
	private View view;
	/**
	 * Static so that SingerView, a static nested class, can read the class list. Refilled on each
	 * onCreateView for the current area.
	 */
	private static List<DevClass> devClasses;
	private static List<View> menuViews;
	/**
	 * The cache of built rows, searched by device id. A device should have at most one entry,
	 * which SingerView keeps by replacing stale entries.
	 */
	private static List<DeviceListView> deviceListViews=new ArrayList<DeviceListView>();
	/**
	 * Background images keyed by device id. The map lives across fragment instances and is created
	 * only once, in onCreate.
	 */
	static HashMap<Integer, Object> hmdeviceimg;
	static Handler handler;
	static int index=0;//记录首次打开默认停留的的分类,0表示第一个类别
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// index is static and outlives earlier fragments, so it is reset before the search below
		// picks the opening page.
		index=0;
		handler=new Handler();
		areas = MenuActivity.areas;
		view=inflater.inflate(R.layout.device_pager, null);
		
		devClasses = MenuActivity.groupClass.get(String.valueOf(MenuActivity.areaid));
		
		//如果从首页点开,则调到相应分类
		int select_classId=((DeviceListActivity)getActivity()).select_classId;
		// Finds the position of the class chosen on the home screen. With class ids [3, 7, 9] and
		// select_classId 7, index becomes 1 and the title shows that class's name. If no id
		// matches, index stays 0 and the title is not set here.
		int i=0;
		for(DevClass temp:devClasses){
			if(temp.getId()==select_classId){
				index=i;
				((TextView)getActivity().findViewById(R.id.className)).setText(temp.getName());
				break;
			}
			i++;
		}
		pager=(ViewPager)view.findViewById(R.id.viewPager);
		// Pages are fragments nested inside this one, so they are managed by the child fragment
		// manager.
		pager.setAdapter(new ViewPage_Adapter(getChildFragmentManager()));
		System.out.println("首次分类:"+index);
		// The page listener is attached only after this call, so the opening page gets its first
		// values from SingerView's isFirst logic rather than from onPageSelected.
		pager.setCurrentItem(index);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				//设置标题
				((TextView)getActivity().findViewById(R.id.className)).setText(devClasses.get(arg0).getName());
				System.out.println("onPageSelected*************"+arg0);
				
				try{
					((TextView)getActivity().findViewById(R.id.message)).setText(" ");
				}catch(Exception ex){
				}
				//发送请求
				for(Undevice undeviceTemp:MenuActivity.groupUndevice.get(String.valueOf(MenuActivity.areaid)).get(String.valueOf(devClasses.get(arg0).getId()))){
					try{
						DeviceListView deviceListView=findDeviceListViewByUndeviceId(undeviceTemp.getId());
						if(deviceListView==null)break;
						deviceListView.updateVar();
					}catch(Exception ex){}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		return view;
	}

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (hmdeviceimg == null) {
			hmdeviceimg = new HashMap<Integer, Object>();
		}
	}

	public void onStart() {
		System.out.println("DeviceList FragmentNew onStart()");
		super.onStart();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated");
	}

	public void onStop() {
		System.out.println("onStop()");
		super.onStop();
	}

	public static View getDeviceView(final Activity activity,
			final Undevice undevice) {
		// Builds one device row 70 dp high. Its background comes from a PNG under external
		// storage, in a path made from the stored cdkey and name preferences and the device's des
		// and number.
		View v = View.inflate(activity, R.layout.device_list, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				MyView.dip2px(activity, 70));
		v.setLayoutParams(layoutParams);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl);
	
		RelativeLayout operate = (RelativeLayout) v.findViewById(R.id.operate);
	
		if (hmdeviceimg.get(undevice.getId()) == null) {
			try { // 并在hashmap 中预加载
				// If loading fails without an exception, null is stored. The cache lookup then
				// sees null, so the load is tried again on the next build.
				Drawable tmpimg = BitmapDrawable.createFromPath(Environment
						.getExternalStorageDirectory() + "/znjj/"+MainActivity.preferences.getString("cdkey", "")+"/"+
						MainActivity.preferences.getString("name", "")
						+ "/operatepage/"
						+ undevice.getDes() + "/" + undevice.getNumber()
						+ ".png");
				hmdeviceimg.put(undevice.getId(), tmpimg);
				rl.setBackgroundDrawable(tmpimg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			System.out.println("devi从hashmap中取" + undevice.getId());
			rl.setBackgroundDrawable((Drawable) hmdeviceimg.get(undevice.getId()));
		}
		final TextView t1 = (TextView) v.findViewById(R.id.textView1);
		t1.setText(undevice.getName());
		operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Here v is the clicked operate layout, so the value view is searched for inside
				// it. The view is stored in the static tvSelected so that onActivityResult can
				// update it.
				tvSelected = (TextView)v.findViewById(R.id.textView2);
				DeviceListActivity.tvSelected=tvSelected;
				Intent intent=new Intent(activity,DeviceWebviewActivity.class);
				intent.putExtra("select_device", undevice.getId());
				// The device id is used as the request code, which lets onActivityResult know
				// which device to refresh.
				activity.startActivityForResult(intent, undevice.getId());
				
			}
		});
		final Button insButton1=(Button)v.findViewById(R.id.displayIns1);
		final Button insButton2=(Button)v.findViewById(R.id.displayIns2);
		// An instruction button is shown only if its instruction number is positive and its name
		// is non-null and non-empty. Otherwise it is hidden.
		if(undevice.getDisplayIns1()>0&&undevice.getDisplayInsName1()!=null&&(!"".equals(undevice.getDisplayInsName1()))){
			insButton1.setVisibility(View.VISIBLE);
			insButton1.setText(undevice.getDisplayInsName1());
		}else{
			insButton1.setVisibility(View.GONE);
		}
		if(undevice.getDisplayIns2()>0&&undevice.getDisplayInsName2()!=null&&(!"".equals(undevice.getDisplayInsName2()))){
			insButton2.setVisibility(View.VISIBLE);
			insButton2.setText(undevice.getDisplayInsName2());
		}else if(undevice.getDisplayIns1()>0&&undevice.getDisplayInsName1()!=null&&(!"".equals(undevice.getDisplayInsName1()))){
			insButton2.setVisibility(View.GONE);
		}else{
			insButton2.setVisibility(View.GONE);
		}
		
		insButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				CMD cmdTemp = new CMD();
				cmdTemp.request.put("undeviceId", String.valueOf(undevice.getId()));
				cmdTemp.request.put("number", "1");
				// Sends display instruction 1 for this device. The message line names the command
				// and is blanked again after 2000 ms.
				cmdTemp.url="sendDisplayCommand";
				try{
					((TextView)activity.findViewById(R.id.message)).setText("设备["+undevice.getName()+"]的命令["+undevice.getDisplayInsName1()+"]已执行");
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((TextView)activity.findViewById(R.id.message)).setText(" ");
						}
					}, 2000);
				}catch(Exception ex){
				}
				// 发送
			TcpSocket.NewInstans().sendNoLimit(cmdTemp, activity,
						handler, new OnCmdRequestListener() {

							@Override
							public void onSuccess(CMD cmd) {
								// Only a reply of type 0 counts as success. It is followed by a
								// JMEvent report with type 1, mark 1 and opid set to the device
								// id, and the reply to that report is ignored.
								if (cmd.type == 0) {
				
									CMD cmdTemp=new CMD();
									cmdTemp.request.put("type", "1");
									cmdTemp.request.put("mark", "1");
									cmdTemp.request.put("opid", String.valueOf(undevice.getId()));
									cmdTemp.url="JMEvent";
									TcpSocket.NewInstans().sendNoLimit(cmdTemp, activity, handler, new OnCmdRequestListener() {
										
										@Override
										public void onSuccess(CMD cmd) {
										}
										
										@Override
										public void onFailed(Exception e) {
											
										}
									});
									
								}
							}

							@Override
							public void onFailed(Exception e) {
								// A failure of the display command shows the exception message as
								// a toast.
								Toast.makeText(activity, e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
			}

			
		});
		insButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				CMD cmdTemp = new CMD();
				cmdTemp.request.put("undeviceId", String.valueOf(undevice.getId()));
				cmdTemp.request.put("number", "2");
				// The same flow as the first button, except that it sends instruction number 2 and
				// names the second instruction in the message.
				cmdTemp.url="sendDisplayCommand";
				try{
					((TextView)activity.findViewById(R.id.message)).setText("设备["+undevice.getName()+"]的命令["+undevice.getDisplayInsName2()+"]已执行");
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((TextView)activity.findViewById(R.id.message)).setText(" ");
						}
					}, 2000);
				}catch(Exception ex){
				}
				// 发送
			TcpSocket.NewInstans().sendNoLimit(cmdTemp, activity,
						handler, new OnCmdRequestListener() {

							@Override
							public void onSuccess(CMD cmd) {
								if (cmd.type == 0) {
				
									CMD cmdTemp=new CMD();
									cmdTemp.request.put("type", "1");
									cmdTemp.request.put("mark", "1");
									cmdTemp.request.put("opid", String.valueOf(undevice.getId()));
									cmdTemp.url="JMEvent";
									TcpSocket.NewInstans().sendNoLimit(cmdTemp, activity, handler, new OnCmdRequestListener() {
										
										@Override
										public void onSuccess(CMD cmd) {
										}
										
										@Override
										public void onFailed(Exception e) {
											
										}
									});
									
								}
							}

							@Override
							public void onFailed(Exception e) {
								Toast.makeText(activity, e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
			}

			
		});
		
		
		return v;
	}
	
	static DeviceListView findDeviceListViewByUndeviceId(int id){
		// A linear scan that returns the first row whose device id matches, or null if none does.
		for(int i=0;i<deviceListViews.size();i++){
			if(deviceListViews.get(i).undevice.getId()==id){
				return deviceListViews.get(i);
			}
		}
		return null;
	}
	
	public static void updateVar(String id){
		try{
		// A non-numeric id or an error during the request is swallowed, and an id with no built
		// row does nothing.
		int undeviceId=Integer.parseInt(id);
		DeviceListView deviceListView=findDeviceListViewByUndeviceId(undeviceId);
		if(deviceListView!=null)deviceListView.updateVar();
		}catch(Exception ex){
		}
	}

	/**
	 * Set by a row's click handler before the detail screen opens. It stays null until a row has
	 * been clicked.
	 */
	public static TextView tvSelected = null;
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		System.out.println("requestCode="+requestCode);
		// Refreshes only the row that was opened, using requestCode as the device id. The reply is
		// shown in white, just as in DeviceListView.updateVar.
		if(tvSelected!=null){
			CMD cmd=new CMD();
			cmd.request.put("undeviceId", String.valueOf(requestCode));
			cmd.url="requestVar";
			final Activity activity=getActivity();
			TcpSocket.NewInstans().sendNoLimit(cmd, getActivity(),
							handler, new OnCmdRequestListener() {

								@Override
								public void onSuccess(CMD cmd) {
									if (cmd.type == 0) {
										tvSelected.setText(cmd.response);
										tvSelected.setTextColor(activity.getResources().getColor(R.color.white));
									}
									
								}

								@Override
								public void onFailed(Exception e) {
									Toast.makeText(activity, e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	
	@Override
	 public void onDetach() {
	  super.onDetach();
	  try {
	   // Clears the support Fragment's private child manager field by reflection so that a later
	   // attach does not reuse the old one. If the linked library has no field by that name,
	   // detaching throws.
	   Field childFragmentManager = Fragment.class
	     .getDeclaredField("mChildFragmentManager");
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
		
		
		// Detaches the device rows from each menu layout and drops the cached rows, which hold this
		// activity.
		if(menuViews!=null){
			for(int i=0;i<menuViews.size();i++){
				((LinearLayout)menuViews.get(i).findViewById(R.id.ly)).removeAllViews();
			}
		}
		menuViews=null;
		// Once the cache is empty, the next SingerView build creates every row again for the new
		// activity.
		deviceListViews.clear();
		super.onDestroy();
	}

	
	/**
	 * Pairs a device with its lazily built row view and fetches that device's live value into the
	 * row.
	 */
	static class DeviceListView{
		View view;
		Undevice undevice;
		/**
		 * The activity the row is built for; textView is set by getView(), not by the constructor.
		 */
		Activity activity;
		TextView textView;
		
		public DeviceListView(Undevice undevice,Activity activity){
			this.undevice=undevice;
			this.activity=activity;
		}
		
		public View getView(){
			// The row view is built once and then reused. The value view is looked up again on
			// every call.
			if(view==null){
				view=getDeviceView(activity,undevice);
			}
			textView = (TextView) view.findViewById(R.id.textView2);
			return view;
		}
		
		/**
		 * The reply is written into textView, so getView must have run before a request is sent.
		 */
		public void updateVar(){
			CMD cmd = new CMD();
			cmd.request.put("undeviceId", String.valueOf(undevice.getId()));
			cmd.url = "requestVar";
			// 发送
			TcpSocket.NewInstans().sendNoLimit(cmd, activity, handler, new OnCmdRequestListener() {

				@Override
				public void onSuccess(CMD cmd) {
					// Only a reply of type 0 is shown, with its response text in white. A failure
					// shows a toast.
					if (cmd.type == 0) {
						textView.setText(cmd.response);
						textView.setTextColor(activity.getResources().getColor(R.color.white));
					}
					
				}

				@Override
				public void onFailed(Exception e) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}
	
	public static class SingerView extends Fragment {
		DevClass devClass;
		/**
		 * Per page instance, so that the opening page requests its values only the first time its
		 * view is built.
		 */
		boolean isFirst=true;

		/**
		 * The no-argument constructor is used when the framework rebuilds the page. devClass is
		 * then null until onCreateView finds it by the classId argument.
		 */
		public SingerView() {
		}

		public SingerView(DevClass devClass) {
			this.devClass = devClass;
			Bundle args = new Bundle();
			args.putInt("classId", devClass.getId());
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.device_view, null);
			
				// a page the framework rebuilt finds its class by the id kept in its arguments
				for (DevClass temp : devClasses)
					if (devClass == null && temp.getId() == getArguments().getInt("classId")) devClass = temp;
				LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.menu_list);
					for (final Undevice undeviceTemp : MenuActivity.groupUndevice.get(String.valueOf(MenuActivity.areaid)).get(String.valueOf(devClass.getId()))) {
						// Reuses a cached row if it exists. A row whose view already has a parent,
						// such as one added by an earlier build of this page, cannot be added
						// again, so it is replaced by a new row in the cache.
						DeviceListView deviceListView=findDeviceListViewByUndeviceId(undeviceTemp.getId());
						if(deviceListView==null){
							deviceListView=new DeviceListView(undeviceTemp,getActivity());
							deviceListViews.add(deviceListView);
						}else if(deviceListView.getView().getParent()!=null){
							deviceListViews.remove(deviceListView);
							deviceListView=new DeviceListView(undeviceTemp,getActivity());
							deviceListViews.add(deviceListView);
						}
						try{
							// Values are requested here only for the page opened first, and only
							// on its first build. Other pages get their values from
							// onPageSelected.
							if((devClass.getId()==devClasses.get(index).getId())&&isFirst){
								deviceListView.updateVar();
							}
						}catch(Exception ex){}
						linearLayout.addView(deviceListView.getView());
					}
					// Clears isFirst only on the opening page, so later rebuilds of it send no new
					// requests.
					if(devClass.getId()==devClasses.get(index).getId()){
						isFirst=false;
					}
			return view;
		}

		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
		
			super.onActivityCreated(savedInstanceState);
		
		}
	}

	/**
	 * Creates every page fragment at construction, one per class in the same order, so that
	 * position n matches devClasses.get(n).
	 */
	class ViewPage_Adapter extends FragmentPagerAdapter {
		List<SingerView> singerViewList = new ArrayList<SingerView>();

		public ViewPage_Adapter(FragmentManager fm) {
			super(fm);
			singerViewList = new ArrayList<SingerView>();
			for (DevClass temp : devClasses) {
				SingerView singerView = new SingerView(temp);
				singerViewList.add(singerView);
			}

		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the fragment that was built in advance. FragmentPagerAdapter asks for one
			// only when it has no fragment stored for that position.
			return singerViewList.get(arg0);
		}

		@Override
		public int getCount() {
			return devClasses.size();
		}
		
	
	}
}
