/*
 * Main screen shown after login. onCreate reads the user's cached areas, scenes, devices and
 * device classes from MainActivity's SharedPreferences, keyed by the user name, and groups them
 * through DataUtils into static maps that other screens read. Four bottom tabs swap shared
 * fragment instances into R.id.center. The title opens the sheFang dialog, whose rows pick the
 * current area or send setAreaState/setAllAreaState through TcpSocket and then refresh the header
 * icon. A background thread polls alarm records for the life of the process.
 */
package com.bradato.zjj_client_2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.avnetsdk.AVNetSDK;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.Camera;
import com.bradato.model.DevClass;
import com.bradato.model.EventRecord;
import com.bradato.model.Scene;
import com.bradato.model.Undevice;
import com.bradato.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MenuActivity extends FragmentActivity {
	/**
	 * Static and created in onCreate; it is passed to every TcpSocket send in this class, and
	 * updatearea uses it to post its loading tip.
	 */
	static Handler	handler;
	Scence					scenceFragment;
	DeviceFragment				deviceFragment;
	CameraFragmentNew			cameraFrament;
	AlarmFragmentNew			alarmFragment;
	AlarmFragmentNew			alarmFragment2;
	TimerListFragment		timerListFragment;
	MessageFragment					messageFragment;
	MessageFragmentNew					messageFragmentNew;
	MusicFragment					musicFragment;
	SetFragment					setFragment;
	/**
	 * Only the first tab sets it; choosing a different area in the dialog re-commits this
	 * fragment, and the other tabs set it to null so nothing is refreshed.
	 */
	Fragment needUpdateFragment;//当前需要刷新的fragment
	RecreationFragment		recreationFragment;
	OperateFragment operateFragment;
	public static int				intSheFang;	// 0设防,1不设防
	/**
	 * Holds one slot per entry of areas, in the same order; a slot is true when that area's isDef
	 * is "0". It stays null when no area is cached at startup.
	 */
	boolean[]				areaSheFang;
	ImageView				ivsf;
	ImageView				ivUnread;
	ImageView				ivUnend;
	TextView				tvMsg;
	LvAreasAdapter2			lvAdapter;
	ListView				lvAreas;
	List<Camera> cameras;
	RelativeLayout			rlRoom;
	/**
	 * Filled in onCreate with every cached area, keyed by id; updatearea replaces areas but does
	 * not touch this map.
	 */
	public static Map<Integer, Area> areaMap=new ConcurrentHashMap<Integer, Area>();
	public static List<Area>		areas;
	public static List<Scene>		scenes;
	public static Map<Integer,Integer> activeSceneId;
	public static List<EventRecord> records;
	public static List<Undevice> devices;
	LayoutInflater		inflater;
	String[]				areaName = new String[0];
	/**
	 * Id of the area shown in the title. onCreate restores it from the "areaid" preference, and
	 * the exit button writes it back.
	 */
	static public int		areaid			= 0;
	/**
	 * Every tap on an area name in the dialog sets this to -1, whether or not the area changed.
	 */
	public static int		areaidchange	= 100;
	AlertDialog				ad2;
	ImageView	imageView;
	TextView	textView;
	ListActivity	la;
	static public String	userName		= "admin";
	/**
	 * Countdown in milliseconds used by LoadAlarm between requests: 18000000 ms is 18000
	 * one-second sleeps, which is 5 hours.
	 */
	static public int		time			= 18000000;
	public static List<DevClass> classes;
	public static Map<String,Map<String,List<Undevice>>> groupUndevice;
	public static Map<String,List<DevClass>> groupClass;
	public static Map<String,List<Scene>> groupScene;
	String userPwd;
	RelativeLayout[] bt;
	ViewGroup group;
	ImageView[] imageViews;
	TextView tvUserName,tvLoginSytle;
	SharedPreferences preferences;
	@Override
	protected void onResume() {
		System.out.println("MenuActivity onResume");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_new);
		inflater=getLayoutInflater();
		ActivityList.activities.add(MenuActivity.this);
		tvUserName=(TextView)findViewById(R.id.tvAdmin);
		tvLoginSytle=(TextView)findViewById(R.id.tvLogSytle);
		tvMsg=(TextView)findViewById(R.id.tvMsg);
		rlRoom=(RelativeLayout)this.findViewById(R.id.rlroom);
		ivsf=(ImageView)findViewById(R.id.ivsf);
		set=(ImageView)findViewById(R.id.set);
		ivUnread=(ImageView)findViewById(R.id.ivUnread);
		ivUnend=(ImageView)findViewById(R.id.ivUnend);
		records=new ArrayList<EventRecord>();
		
		// A missing "name" extra makes getStringExtra return null, so trim throws and the saved
		// name, or "admin", is used instead.
		try {
			userName = getIntent().getStringExtra("name").trim();
		} catch (Exception e) {
			userName=MainActivity.preferences.getString("name", "admin");
		}
		
		tvUserName.setText(userName);
		tvLoginSytle.setText(TcpSocket.isWlan?"外网连接":"内网连接");

		try {
			// Any startup failure of the video SDK is swallowed, so the menu still opens.
			AVNetSDK.AV_Startup(this.getPackageName());
		} catch (Exception e) {
		}

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		tvArea = (TextView) findViewById(R.id.area);
		fragmentManager = getSupportFragmentManager();

		fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).commit();
		
		handler = new Handler();
		preferences = MainActivity.preferences;
		// Without the login preferences nothing below can be read, so control returns to
		// MainActivity and this activity finishes before anything touches preferences.
		if(preferences==null){
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// The preference keys below are built from the trimmed name or its fallback above.
		userPwd = getIntent().getStringExtra("pwd");
		
		// The "[]" default yields an empty list for a user with no cached areas, so areas.size()
		// below works.
		areas = new Gson().fromJson(preferences.getString("area--"+userName, "[]"),new TypeToken<List<Area>>(){}.getType());
		if(areas!=null&&areas.size()>0){
			for(Area areaTemp:areas){
				areaMap.put(areaTemp.getId(), areaTemp);
			}
		}
		System.out.println("==>"+preferences.getString("area--"+userName, "[]")+"===>["+userName+"]");
		// A parse or grouping failure is only printed. The static group maps then keep whatever
		// value they held before.
		try {
			scenes =new Gson().fromJson(preferences.getString("scene--"+userName, "[]"),new TypeToken<List<Scene>>(){}.getType());
			devices =new Gson().fromJson(preferences.getString("device--"+userName, "[]"),new TypeToken<List<Undevice>>(){}.getType());
			classes =new Gson().fromJson(preferences.getString("class--"+userName, "[]"),new TypeToken<List<DevClass>>(){}.getType());
			groupUndevice=DataUtils.groupUndevice(devices);
			groupClass=DataUtils.groupClass(groupUndevice, DataUtils.ListToMap(classes));
			groupScene=DataUtils.groupScene(scenes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//底端横向界面开始位置设定
		bt=new RelativeLayout[4];
		bt[0] = (RelativeLayout) findViewById(R.id.bt1);
		// The first tab is drawn pressed because operateFragment is the fragment committed first
		// below.
		bt[0].setBackgroundResource(R.drawable.bt1_press);
		bt[1] = (RelativeLayout) findViewById(R.id.bt2);
		bt[2] = (RelativeLayout) findViewById(R.id.bt3);
		bt[3] = (RelativeLayout) findViewById(R.id.bt4);
		
		
		set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getApplicationContext(), ConfigActivity.class);
				MenuActivity.this.startActivity(intent);
			}
		});
		tvArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				sheFang();
			}
		});

		// Each fragment is created once per activity, and tab clicks replace the container with
		// these same instances.
		scenceFragment = new Scence();
		deviceFragment= new DeviceFragment();
		cameraFrament = new CameraFragmentNew();
		alarmFragment = new AlarmFragmentNew();
		alarmFragment2 = new AlarmFragmentNew();
		timerListFragment = new TimerListFragment();
		messageFragment= new MessageFragment();
		messageFragmentNew= new MessageFragmentNew();
		musicFragment= new MusicFragment();	
		setFragment = new SetFragment();
		recreationFragment = new RecreationFragment();
		operateFragment = new OperateFragment();
		ft = getSupportFragmentManager().beginTransaction();//开启第一个事务
		
		
		needUpdateFragment=operateFragment;
		// After the activity is recreated the container may already hold a fragment; replace then
		// avoids stacking a second one on top of it.
		if (getSupportFragmentManager().findFragmentById(R.id.center) == null) {
			ft.add(R.id.center, operateFragment).commit();
		} else {
			ft.replace(R.id.center,operateFragment).commit();
		}
		
		// areaName (empty until then) and areaSheFang are created only when there is at least one
		// area. Both keep one slot per area, in list order. areaid is restored from the value saved
		// on exit and defaults to the first area's id.
		if (areas.size() > 0) {
			tvArea.setText(areas.get(0).getName());
			areaName = new String[areas.size()];
			areaSheFang= new boolean[areas.size()];
			try {
				// Falls back to the first area's id when no selection was saved. An exception in
				// the loop, such as a null isDef, leaves the remaining slots empty or false.
				areaid = MainActivity.preferences.getInt("areaid", areas.get(0).getId());
				for (int i = 0; i < areas.size(); i++) {
					areaName[i] = areas.get(i).getName();
					areaSheFang[i] = areas.get(i).getIsDef().equals("0");
				}
			} catch (Exception e) {
			}
		}
		
		// With no areas, areaSheFang is null; getAreaSheFang swallows the resulting exception and
		// the icon stays as laid out.
		getAreaSheFang();
		new Thread(new LoadAlarm()).start();
		
		for (int i=0;i<bt.length;i++) {
			// Final copy of the loop index so each anonymous listener keeps its own tab number.
			final int tmp=i;
			bt[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// All four tabs are reset to their normal drawable first, so only the tapped
					// one ends up pressed.
					bt[0].setBackgroundResource(R.drawable.bt1);
					bt[1].setBackgroundResource(R.drawable.bt2);
					bt[2].setBackgroundResource(R.drawable.bt3);
					bt[3].setBackgroundResource(R.drawable.bt4);
					switch (tmp) {
					case 0:
						needUpdateFragment=operateFragment;
						bt[tmp].setBackgroundResource(R.drawable.bt1_press);
						fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).replace(R.id.center, operateFragment).commit();
						break;
					case 1:
						needUpdateFragment=null;
						bt[tmp].setBackgroundResource(R.drawable.bt2_press);
						fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).replace(R.id.center, alarmFragment).commit();
						break;
					case 2:
						try {
							needUpdateFragment=null;
							bt[tmp].setBackgroundResource(R.drawable.bt3_press);
							fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).replace(R.id.center, cameraFrament).commit();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "对不起,请检查视频相关配置是否正常", Toast.LENGTH_SHORT).show();
						}
						break;
					case 3:
						needUpdateFragment=null;
						bt[tmp].setBackgroundResource(R.drawable.bt4_press);
						fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).replace(R.id.center, messageFragmentNew).commit();
						break;
					}
				}
			});
		}
	}
	
	/**
	 * requestCode is sent as the undeviceId of a requestVar command. When
	 * DeviceFragment.tvSelected is set, it shows "读取中" until the reply arrives, and a reply with
	 * type 0 replaces that text in yellow. Any exception is swallowed and super is still called.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("menuactivity onActivityResult");
		System.out.println("requestCode="+requestCode);
		
		try {
			if(DeviceFragment.tvSelected!=null){
				DeviceFragment.tvSelected.setText("读取中");
				CMD cmd=new CMD();
				cmd.request.put("undeviceId", String.valueOf(requestCode));
				cmd.url="requestVar";
				System.out.println("发送请求");
				TcpSocket.NewInstans().send(cmd, this, handler, new OnCmdRequestListener() {
					
					@Override
					public void onSuccess(CMD cmd) {
						if(cmd.type==0){
							DeviceFragment.tvSelected.setText(cmd.response);
							DeviceFragment.tvSelected.setTextColor(getResources().getColor(R.color.tvYellow));
						}
					}
					
					@Override
					public void onFailed(Exception e) {
						Toast.makeText(MenuActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}			
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A back press without key repeat opens a three-button dialog; super is not called, and false
	 * is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("请选择操作");
			// setButton, setButton2 and setButton3 register BUTTON_POSITIVE, BUTTON_NEGATIVE and
			// BUTTON_NEUTRAL, which are the cases the listener switches on.
			isExit.setButton("退出", listener);
			isExit.setButton2("取消", listener);
			isExit.setButton3("后台运行", listener);
			isExit.show();
		}
		return false;
	}

	/** 监听对话框里面的button点击事件 */
	DialogInterface.OnClickListener	listener	= new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														switch (which) {
														case AlertDialog.BUTTON_POSITIVE:// "退出"按钮退出程序
															ActivityList.removeAllButShowing();
															// commit writes synchronously, so the selected area
															// is saved before System.exit ends the process.
															MainActivity.preferences.edit().putInt("areaid", areaid).commit();
															System.exit(0);
															break;
														case AlertDialog.BUTTON_NEUTRAL:// "后台运行"按钮回到桌面
															Intent i = new Intent(Intent.ACTION_MAIN);
															i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															i.addCategory(Intent.CATEGORY_HOME);
															startActivity(i);
															break;
														case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮只关闭对话框
															break;
														default:
															break;
														}
													}
												};

	/**
	 * The sheFang dialog currently shown; row listeners and the all-areas button dismiss it
	 * through this field.
	 */
	AlertDialog				ad				= null;
	FragmentTransaction ft;
	FragmentManager fragmentManager;
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
	
	/** 设防对话框 */
	void sheFang() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("设防");
		// 把Layout文件转换为View
		View view = inflater.inflate(R.layout.shefang2, null);
		// 通过findViewById方法获取具体的组件
		ListView lvArea=(ListView)view.findViewById(R.id.lvAreasName);
		// A local adapter over the current areaName and areaSheFang arrays. Writes to areaSheFang
		// slots are seen by it, but updatearea builds new arrays and opens a new dialog.
		LvAreasAdapter2 lvAdapter=new LvAreasAdapter2(areaName, areaSheFang, inflater);
		lvArea.setAdapter(lvAdapter);
		builer.setView(view);
		builer.setPositiveButton("全部设防", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CMD cmd=new CMD();
				cmd.url="setAllAreaState";
				// On success every slot becomes true, and the icon is refreshed once per area
				// inside the loop. The dialog is dismissed right after sending, without waiting
				// for the reply.
				TcpSocket.NewInstans().send(cmd, MenuActivity.this.getApplicationContext(), handler, new OnCmdRequestListener() {
					
					@Override
					public void onSuccess(CMD cmd) {
						for (int i = 0; i < areas.size(); i++) {
							areaSheFang[i] =true;
							System.out.println("areaSheFang[i]="+areaSheFang[i]);
							getAreaSheFang();
						}
						Toast.makeText(MenuActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailed(Exception e) {
						Toast.makeText(MenuActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				ad.dismiss();
			}
		});
		builer.setNegativeButton("返回", null);
		ad = builer.create();
		ad.setCanceledOnTouchOutside(false);
		System.out.println("111");
		ad.show();
	}
	
	private void dataChanged() {
		lvAdapter.notifyDataSetChanged();
		System.out.println("dataChanged");
	}

	/**
	 * Each position indexes areaName2, areaSheFang2 and the static areas at once, so all three
	 * must have the same length and order.
	 */
	class LvAreasAdapter2 extends BaseAdapter {
		
		
		String[] areaName2;
		boolean []areaSheFang2;
		LayoutInflater inflater;
		public LvAreasAdapter2( String[] areaName,boolean []areaSheFang,LayoutInflater _inflater) {
			areaName2=areaName;
			areaSheFang2=areaSheFang;
			inflater=_inflater;
		}
		
		void init(){
		}
		@Override
		public int getCount() {
			return areaName2.length;
		}

		@Override
		public Object getItem(int position) {
			return areaName2[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled rows keep their looked-up views in the tag, so findViewById runs only for
			// newly inflated rows.
			ViewHodler hodler;
			if (view == null) {
				hodler = new ViewHodler();
				view = inflater.inflate(R.layout.shefangitem, null);
				hodler.rl = (RelativeLayout) view.findViewById(R.id.rlsfitem);
				hodler.tv = (TextView) view.findViewById(R.id.tvAreaName);
				hodler.cb = (CheckBox) view.findViewById(R.id.checkSelect);
				view.setTag(hodler);
			} else {
				hodler = (ViewHodler) view.getTag();
			}
			hodler.tv.setText(areaName2[position]);
			final RelativeLayout rl = hodler.rl;
			hodler.tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: areas with ids [3, 7] and areaid 3; tapping row 1 sets areaid to 7,
					// updates the title, and removes and re-adds needUpdateFragment in one
					// transaction so its view is built again. Tapping the same area only dismisses
					// the dialog.
					int oldId = areaid;
					areaid = areas.get(position).getId();
					// The list position, not the id, is handed to OperateFragment.
					OperateFragment.index=position;
					int newId = areaid;
					if (oldId != newId) {
						((TextView) findViewById(R.id.area)).setText(areas.get(position).getName());
						areaidchange = -1;
						if(needUpdateFragment!=null){
							System.out.println("当前需要更新的fragment为:"+needUpdateFragment);
							fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out).remove(needUpdateFragment).replace(R.id.center, needUpdateFragment).commit();
						}
					} else {
						areaidchange = -1;
					}
					rl.setBackgroundColor(getResources().getColor(R.color.black));
					ad.dismiss();
				}
			});
			final CheckBox cb = hodler.cb;
			// The state is set before the listener is attached; an OnClickListener also does not
			// fire on setChecked, so rebinding a row sends nothing.
			hodler.cb.setChecked(areaSheFang2[position]);
			hodler.cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CMD cmd=new CMD();
					cmd.request.put("id", String.valueOf(areas.get(position).getId()));
					// Checked sends isDef "0", the same value that onCreate and updatearea read as
					// true.
					cmd.request.put("isDef", (cb.isChecked()?"0":"1"));
					cmd.url="setAreaState";
					TcpSocket.NewInstans().send(cmd, MenuActivity.this.getApplicationContext(), handler, new OnCmdRequestListener() {
						
						@Override
						public void onSuccess(CMD cmd) {
							Toast.makeText(MenuActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
							// The local slot is only updated after the server confirms. On failure
							// the checkbox keeps its toggled look until the dialog is rebuilt.
							areaSheFang[position]=cb.isChecked();	
							getAreaSheFang();
							ad.dismiss();
						}
						
						@Override
						public void onFailed(Exception e) {
							Toast.makeText(MenuActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							ad.dismiss();
						}
					});
				}
			});
			return view;
		}
		
		public class ViewHodler {
			TextView tv;
			RelativeLayout rl;
			CheckBox cb;
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("alarmcount");
		}
	}
	
	/**
	 * Finds the position of areaid in areas, using 0 when no id matches, and sets the icon and
	 * intSheFang from that slot. Example: ids [3, 7], areaid 7 gives index 1; areaSheFang[1] true
	 * shows sf and sets intSheFang to 0. A null array or empty list throws, the exception is
	 * swallowed, and the icon stays unchanged.
	 */
	public void getAreaSheFang() {
		try {
			System.out.println("全部设防;userName="+userName);
			int tempindex=0;
			for(int i=0;i<areas.size();i++){
				if(areas.get(i).getId()==areaid){
					tempindex=i;
					break;
				}
			}
			System.out.println("tempindex="+tempindex+";areas.size()="+areas.size());
			System.out.println("全部设防tempindex="+tempindex+";areaSheFang[tempindex]="+areaSheFang[tempindex]);
			if (areaSheFang[tempindex]) {
				ivsf.setBackgroundResource(R.drawable.sf);
				intSheFang = 0;
			} else {
				ivsf.setBackgroundResource(R.drawable.unsf);
				intSheFang = 1;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * On a worker thread, posts a loading tip, then asks for the user's areas with getAreaByUser.
	 * On success it rebuilds the parallel arrays and reopens the sheFang dialog; both callbacks
	 * dismiss the tip.
	 */
	void updatearea() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ad2 = MyView.showTipView(MenuActivity.this, "请稍候,正在加载数据");
					}
				});
				CMD cmd=new CMD();
				cmd.url="getAreaByUser";
				cmd.request.put("name", userName);
				TcpSocket.NewInstans().send_no_alert(cmd, MenuActivity.this, handler, new OnCmdRequestListener() {
					@Override
					public void onSuccess(CMD cmd) {
						// The static areas list is replaced, and areaName and areaSheFang are
						// rebuilt to its length.
						areas =new Gson().fromJson(cmd.response,new TypeToken<List<Area>>(){}.getType());
						System.out.println("获得数据");
						areaName = new String[areas.size()];
						areaSheFang = new boolean[areas.size()];
						for (int i = 0; i < areas.size(); i++) {
							areaName[i] = areas.get(i).getName();
							areaSheFang[i] = areas.get(i).getIsDef().equals("0");
							System.out.println("areaSheFang[i]="+areaSheFang[i]+";i="+i);
						}
						ad2.dismiss();
						sheFang();
					}
					
					@Override
					public void onFailed(Exception e) {
						Toast.makeText(MenuActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						ad2.dismiss();
					}
				});
			}
		}).start();
	}
	
	TextView tvArea;
	/** 加载报警记录 */
	class LoadAlarm implements Runnable{
		@Override
		public void run() {
			while(true){
				time=18000000;
				CMD cmd=new CMD();
				cmd.url="getAlertRocord2";
				TcpSocket.NewInstans().send_no_alert(cmd, getApplicationContext(), handler, new OnCmdRequestListener() {
					@Override
					public void onSuccess(CMD cmd) {
						records =new Gson().fromJson(cmd.response, new TypeToken<List<EventRecord>>(){}.getType());
						AlarmCountService.time=0;
					}
					
					@Override
					public void onFailed(Exception e) {
						time=0;
					}
				});
				while(time>0){
					try {
						Thread.sleep(1000);
						time-=1000;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 * Settings icon bound in onCreate; clicking it starts ConfigActivity in a new task.
	 */
	ImageView set;
}
