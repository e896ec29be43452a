/*
 * An Android fragment that shows one swipeable page per area, each a grid of device classes, plus
 * up to four scene buttons and a status text for the selected area. It reads areas, scenes and
 * device-class groupings from static fields on MenuActivity, which are keyed by the area id as a
 * string. It talks to the server through the TcpSocket singleton: queryActiveScenes,
 * getOperateDisplayData and getAreaState requests, and a JMEvent when a scene is clicked. Swiping
 * to a page makes that area current and reloads its scene buttons, area state and room text. When
 * MenuActivity.areaidchange is -1, the pager is sent back to the stored index instead.
 * Device-class icons are decoded once and kept in a static map shared by every instance.
 */
package com.bradato.zjj_client_2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.DevClass;
import com.bradato.model.Scene;
import com.bradato.model.Undevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperateFragment extends Fragment{
	ViewPager viewPage;
	List<Area> listAreas ;
	Map<String,List<DevClass>> groupClass;
	Map<String,List<Scene>> groupScene;
	List<Scene> listScenes ;
	List<View> listDevClass ;
	/**
	 * Maps an area id to the id of the scene marked active there. It is filled from MenuActivity
	 * or queryActiveScenes, updated by each scene click, and read by setSceneInfo to choose the
	 * highlighted button.
	 */
	Map<Integer,Integer> activeSceneId;
	/**
	 * Static cache from device class id to its scaled icon Bitmap. It outlives single fragment
	 * instances, so each class icon is decoded from storage only on its first use.
	 */
	static HashMap<Integer, Object> hmbitmap;
	Button scene1;
	Button scene2;
	Button scene3;
	Button scene4;
	TextView message;
	String userName;
	String strAreaInfo;
	String strScenceInfo;
	/**
	 * Holds the last getOperateDisplayData response. The message view is reset to it 1500 ms after
	 * a scene click, and it is emptied when that request fails.
	 */
	static String roomMessage="";
	Handler handler;
	/**
	 * Position in listAreas of the selected area, used for setCurrentItem and the area title.
	 */
	public static int index=0;
	static int tmpint=0;
	/**
	 * Runs on a new thread. On success the JSON response replaces activeSceneId and the buttons
	 * are redrawn. On failure the buttons are still redrawn from the current activeSceneId and a
	 * toast is shown. Exceptions thrown by send itself are swallowed.
	 */
	public void initScene(){
		 new Thread(){
				public void run(){
					try{
						CMD cmd=new CMD();
						cmd.url="queryActiveScenes";
						TcpSocket.NewInstans().send(cmd,OperateFragment.this.getActivity(),handler,new OnCmdRequestListener(){
							@Override
							public void onSuccess(CMD cmd) {
								Gson gson=new Gson();
								// Example: the response {"1":5} gives area 1 → scene 5, so while
								// area 1 is current, setSceneInfo presses the button whose scene
								// id is 5.
								activeSceneId= gson.fromJson(cmd.getResponse(),new TypeToken<Map<Integer, Integer>>() {}.getType());
								
								setSceneInfo();
							}
							@Override
							public void onFailed(Exception e) {
								setSceneInfo();
								Toast.makeText(getActivity(),"获取场景初始状态失败",Toast.LENGTH_SHORT).show();
							}
						});
					}catch(Exception e){
						
					}
				}
			}.start();
	}
	/**
	 * Requests the display text for select_area on a new thread. The response is both stored in
	 * roomMessage and shown in the message view.
	 */
	public void getOperateDisplayData(){
		new Thread(){
			public void run(){
				try{
					CMD cmd=new CMD();
					cmd.url="getOperateDisplayData";
					cmd.request.put("areaId",String.valueOf(select_area));
					TcpSocket.NewInstans().send(cmd,OperateFragment.this.getActivity(),OperateFragment.this.handler,new OnCmdRequestListener(){

						@Override
						public void onSuccess(CMD cmd) {
							roomMessage=cmd.getResponse();
							message.setText(cmd.getResponse());
						}

						@Override
						public void onFailed(Exception e) {
							roomMessage="";
						}
						
					});
				}catch(Exception e){
					
				}
			}
		}.start();
	}
	/**
	 * Id of the area being shown. It starts at 1 and is overwritten from MenuActivity.areaid in
	 * onCreate.
	 */
	int select_area=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before initScene and getOperateDisplayData start their threads, because both
		// pass this handler to TcpSocket. The postDelayed callbacks of the scene clicks also run
		// on it.
		handler=new Handler();
		System.out.println("scence.onCreate");
		super.onCreate(savedInstanceState);
		// Must be set before getOperateDisplayData, which sends select_area as the areaId.
		select_area=MenuActivity.areaid;
		activeSceneId=MenuActivity.activeSceneId;
		initScene();
		getOperateDisplayData();
		// The field is static, so the map is created only while it is still null and then kept
		// across instances.
		if(hmbitmap==null){
			hmbitmap=new HashMap<Integer, Object>();
		}
		System.out.println("scence.oncreate.hmbitmap.size()="+hmbitmap.size());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		listScenes =MenuActivity.scenes;
		listAreas=MenuActivity.areas;
		// Linear search by id. If no area matches, index keeps its previous value.
		for(int r=0;r<listAreas.size();r++){
			if(listAreas.get(r).getId()==select_area){
				index=r;
				break;
			}
		}
		groupClass=MenuActivity.groupClass;
		groupScene=MenuActivity.groupScene;
		
		// Rebuilt on every onCreateView with one page per area in listAreas order, so a pager
		// position equals an area position.
		listDevClass=new ArrayList<View>();
		final View view=inflater.inflate(R.layout.operatedetails,null);
		 scene1=(Button)view.findViewById(R.id.scene1);
		 scene2=(Button)view.findViewById(R.id.scene2);
		 scene3=(Button)view.findViewById(R.id.scene3);
		 scene4=(Button)view.findViewById(R.id.scene4);
		 message=(TextView)view.findViewById(R.id.message);
	// Scene clicks put into this map, so it must not stay null when neither MenuActivity nor
	// queryActiveScenes has supplied one.
	if(null==activeSceneId){			
			activeSceneId=new HashMap<Integer,Integer>();
		}
	
		
		// Each of the four buttons does the same for list position 0 to 3 of the current area's
		// scenes. It highlights itself, records the scene as active, sends JMEvent(3, 0, sceneId)
		// and shows an activation text. After 1500 ms the text reverts to roomMessage.
		// setSceneInfo only makes button k visible when the list has more than k entries.
		scene1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				scene1.setBackgroundResource(R.drawable.scene_pr);
				scene2.setBackgroundResource(R.drawable.scene_un);
				scene3.setBackgroundResource(R.drawable.scene_un);
				scene4.setBackgroundResource(R.drawable.scene_un);
				// Keyed by MenuActivity.areaid, the same key setSceneInfo uses for its lookup.
				activeSceneId.put(MenuActivity.areaid,groupScene.get(String.valueOf(MenuActivity.areaid)).get(0).getId());
				
				TcpSocket.NewInstans().JMEvent(3, 0,groupScene.get(String.valueOf(MenuActivity.areaid)).get(0).getId(), getActivity(), new Handler());
				
				
				message.setText("场景["+scene1.getText().toString()+"]"+"被激活");
				handler.postDelayed(new Runnable() {
					public void run() {
						message.setText(roomMessage);
					}
					
				},1500);
				
			}
			
		});
		scene2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					
					scene2.setBackgroundResource(R.drawable.scene_pr);
					scene1.setBackgroundResource(R.drawable.scene_un);
					scene3.setBackgroundResource(R.drawable.scene_un);
					scene4.setBackgroundResource(R.drawable.scene_un);
					activeSceneId.put(MenuActivity.areaid,groupScene.get(String.valueOf(MenuActivity.areaid)).get(1).getId());
					TcpSocket.NewInstans().JMEvent(3, 0,groupScene.get(String.valueOf(MenuActivity.areaid)).get(1).getId(), getActivity(), new Handler());
					
					message.setText("场景["+scene2.getText().toString()+"]"+"被激活");
					
					handler.postDelayed(new Runnable() {
						public void run() {
							message.setText(roomMessage);
						}
						
					},1500);
			}
			
			
		});
		scene3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				scene3.setBackgroundResource(R.drawable.scene_pr);
				scene1.setBackgroundResource(R.drawable.scene_un);
				scene2.setBackgroundResource(R.drawable.scene_un);
				scene4.setBackgroundResource(R.drawable.scene_un);
				activeSceneId.put(MenuActivity.areaid,groupScene.get(String.valueOf(MenuActivity.areaid)).get(2).getId());
				TcpSocket.NewInstans().JMEvent(3, 0,groupScene.get(String.valueOf(MenuActivity.areaid)).get(2).getId(), getActivity(), new Handler());
				
				message.setText("场景["+scene3.getText().toString()+"]"+"被激活");
				handler.postDelayed(new Runnable() {
					public void run() {
						message.setText(roomMessage);
					}
					
				},1500);
			}
		});
		scene4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				scene4.setBackgroundResource(R.drawable.scene_pr);
				scene1.setBackgroundResource(R.drawable.scene_un);
				scene2.setBackgroundResource(R.drawable.scene_un);
				scene3.setBackgroundResource(R.drawable.scene_un);
				activeSceneId.put(MenuActivity.areaid,groupScene.get(String.valueOf(MenuActivity.areaid)).get(3).getId());
				TcpSocket.NewInstans().JMEvent(3, 0,groupScene.get(String.valueOf(MenuActivity.areaid)).get(3).getId(), getActivity(), new Handler());
				
				message.setText("场景["+scene4.getText().toString()+"]"+"被激活");
				handler.postDelayed(new Runnable() {
					
					public void run() {
						message.setText(roomMessage);
					}
					
				},1500);
				
			}
			
		});
       viewPage=(ViewPager)view.findViewById(R.id.viewPager1);
		
		// Example: with three areas, three grid pages are built, each filled by setDevClass with
		// that area's id.
		for(int i=0;i<listAreas.size();i++){
			final View viewPage = inflater.inflate(R.layout.gridviewpage, null);
			final GridView gvScence=(GridView)viewPage.findViewById(R.id.gvDetails);
				setDevClass(gvScence,listAreas.get(i).getId());
			    listDevClass.add(viewPage);
			}
		if(listAreas.size()>0){
			for(int i=0;i<listAreas.size();i++){
				if(listAreas.get(i).getId()==select_area){
					index=i;
					break;
				}
			}
			((TextView)this.getActivity().findViewById(R.id.area)).setText(listAreas.get(index).getName());
		}
		
		viewPage.setAdapter(new ViewPage_Adapter());
		viewPage.setCurrentItem(index);
		System.out.println("page页已设置");
		// A value of -1 in areaidchange diverts the selection to setCurrent. setCurrent sets the
		// flag to 100, so later swipes take the normal branch.
		viewPage.setOnPageChangeListener(new OnPageChangeListener(){
			//当某页显示出来之后回调，page是新页码
			@Override
			public void onPageSelected(int page) {
				System.out.println("secnce."+"MenuActivity.areaidchange="+MenuActivity.areaidchange+"onPageSelected执行,当前页"+(page+1)+"index:"+index);
				if(MenuActivity.areaidchange!=-1){
					MenuActivity.areaid=listAreas.get(page).getId();
					select_area=listAreas.get(page).getId();
					// page comes from listAreas, so this search yields page again unless two areas
					// share an id.
					for(int i=0;i<listAreas.size();i++){
						if(listAreas.get(i).getId()==select_area){
							index=i;
							break;
						}
					}
					((TextView)getActivity().findViewById(R.id.area)).setText(listAreas.get(index).getName());
					// Refreshes the area state and scene buttons for the new area, clears the old
					// room text, then requests the new text.
					setAreaState();
					setSceneInfo();
					message.setText("");
					getOperateDisplayData();
				}else{
					setCurrent();
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		return view;
	}
	/**
	 * Restores the area title and pager position from index and syncs select_area with
	 * MenuActivity.areaid. It sets areaidchange to 100 before setCurrentItem, so any
	 * onPageSelected this causes runs the normal branch.
	 */
	void setCurrent(){
		((TextView)getActivity().findViewById(R.id.area)).setText(listAreas.get(index).getName());
		MenuActivity.areaidchange=100;
		select_area=MenuActivity.areaid;
		Log.i("current", "index"+index);
		viewPage.setCurrentItem(index);
	}
	/**
	 * Hides all four buttons and resets their backgrounds, then shows up to the first four scenes
	 * of the current area in list order. Each shown button is named after its scene, and the one
	 * whose id matches activeSceneId for the area is pressed. Example: six scenes give count 4, so
	 * scenes 5 and 6 get no button. Two scenes leave buttons 3 and 4 hidden. A null or empty list
	 * leaves all four hidden.
	 */
	private void setSceneInfo() {
		List<Scene>sceneInfo=groupScene.get(String.valueOf(MenuActivity.areaid));
		scene1.setVisibility(View.INVISIBLE);
		scene2.setVisibility(View.INVISIBLE);
		scene3.setVisibility(View.INVISIBLE);
		scene4.setVisibility(View.INVISIBLE);
		
		scene1.setBackgroundResource(R.drawable.scene_un);
		scene2.setBackgroundResource(R.drawable.scene_un);
		scene3.setBackgroundResource(R.drawable.scene_un);
		scene4.setBackgroundResource(R.drawable.scene_un);
		if(sceneInfo==null||sceneInfo.size()<=0){
			
		}else{
			int count=4;
			if(sceneInfo.size()<=4){
				count=sceneInfo.size();
			}
			for(int i=0;i<count;i++){
				if(i==0){
					scene1.setVisibility(View.VISIBLE);
					scene1.setText(sceneInfo.get(i).getName());
					// Integer.equals compares by value. get returns null for an area with no
					// entry, and then no button is pressed.
					if(activeSceneId!=null&&Integer.valueOf(sceneInfo.get(i).getId()).equals(activeSceneId.get(MenuActivity.areaid))){
						scene1.setBackgroundResource(R.drawable.scene_pr);
						scene2.setBackgroundResource(R.drawable.scene_un);
						scene3.setBackgroundResource(R.drawable.scene_un);
						scene4.setBackgroundResource(R.drawable.scene_un);
					}
				}else if(i==1){
					scene2.setVisibility(View.VISIBLE);
					scene2.setText(sceneInfo.get(i).getName());
					if(activeSceneId!=null&&Integer.valueOf(sceneInfo.get(i).getId()).equals(activeSceneId.get(MenuActivity.areaid))){
						scene2.setBackgroundResource(R.drawable.scene_pr);
						scene1.setBackgroundResource(R.drawable.scene_un);
						scene3.setBackgroundResource(R.drawable.scene_un);
						scene4.setBackgroundResource(R.drawable.scene_un);
					}
				}else if(i==2){
					scene3.setVisibility(View.VISIBLE);
					scene3.setText(sceneInfo.get(i).getName());
					if(activeSceneId!=null&&Integer.valueOf(sceneInfo.get(i).getId()).equals(activeSceneId.get(MenuActivity.areaid))){
						scene3.setBackgroundResource(R.drawable.scene_pr);
						scene1.setBackgroundResource(R.drawable.scene_un);
						scene2.setBackgroundResource(R.drawable.scene_un);
						scene4.setBackgroundResource(R.drawable.scene_un);
					}
				}else if(i==3){
					scene4.setVisibility(View.VISIBLE);
					scene4.setText(sceneInfo.get(i).getName());
					if(activeSceneId!=null&&Integer.valueOf(sceneInfo.get(i).getId()).equals(activeSceneId.get(MenuActivity.areaid))){
						scene4.setBackgroundResource(R.drawable.scene_pr);
						scene1.setBackgroundResource(R.drawable.scene_un);
						scene2.setBackgroundResource(R.drawable.scene_un);
						scene3.setBackgroundResource(R.drawable.scene_un);
					}
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onStart() {
		System.out.println("Scence.onStart");
		// Realigns the pager to the stored index before requesting the state of the current area.
		if(MenuActivity.areaidchange==-1){
			setCurrent();
		}
		setAreaState();
		super.onStart();
	}
	 @Override
	 public void onDetach() {
	    super.onDetach();
	    // Sets the support Fragment's private mChildFragmentManager field to null by reflection,
	    // after super.onDetach has run. A missing field or an access failure is rethrown as
	    // RuntimeException.
	    try {
	    	//清空子Fragment管理器
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	 }
	 @Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		System.out.println("scence.onstop");
		super.onStop();
	}
	/**
	 * Serves the prebuilt views in listDevClass. The page object is the view itself, so
	 * isViewFromObject compares identity.
	 */
	class ViewPage_Adapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return listDevClass.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		//先实例化一个view之后再把它变成一个object对象了
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(listDevClass.get(position));
			return listDevClass.get(position);
		}
		/**
		 * Removes the view from the pager but keeps it in listDevClass, so instantiateItem can add
		 * it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			  ((ViewPager)container).removeView(listDevClass.get(position));	
		}
	}
	/**
	 * Builds grid items for one area. Each item maps "imageView1" to a Bitmap and "textView1" to
	 * the class name, in the order of groupClass for that area.
	 */
	private void setDevClass(GridView gv,final int selectareaid){
		List<HashMap<String, Object>> listGvItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hashItems;
		Drawable drawable=this.getResources().getDrawable(R.drawable.class_default);
		BitmapDrawable bitmapDraw = (BitmapDrawable) drawable;
		// Every icon is scaled to the intrinsic size of class_default, so all grid images share
		// one size.
		final int width=bitmapDraw.getIntrinsicWidth();
		final int height=bitmapDraw.getIntrinsicHeight();
		final List<DevClass> devClassList=groupClass.get(String.valueOf(selectareaid));
		if(devClassList!=null&&devClassList.size()>0){
			for(DevClass devClass:devClassList){
				hashItems = new HashMap<String, Object>();
				
				if(hmbitmap.get(devClass.getId())==null){
					Bitmap bm=null;
					try{
						// Reads external storage /znjj/<cdkey>/<name>/class/<icon>. A file that
						// can't be decoded gives null, which makes createScaledBitmap throw. The
						// catch then scales the default resource instead.
						Bitmap temp=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/znjj/"+MainActivity.preferences.getString("cdkey", "")+"/"+MainActivity.preferences.getString("name", "")+"/class/"+devClass.getIcon());
						bm=Bitmap.createScaledBitmap(temp,width , height,true);
						
					}catch(Exception e){
						Bitmap temp=BitmapFactory.decodeResource(getResources(), R.drawable.class_default);
						bm=Bitmap.createScaledBitmap(temp,width , height,true);
						
					}
					// The fallback image is cached as well, so a missing file is not retried while
					// the cache lives.
					hmbitmap.put(devClass.getId(),bm);
					hashItems.put("imageView1", bm);
					hashItems.put("textView1",devClass.getName());	
					
				}else{
					hashItems.put("imageView1",hmbitmap.get(devClass.getId()));
					hashItems.put("textView1",devClass.getName());
				}
				listGvItems.add(hashItems);
			}
		}
		SimpleAdapter adapter =new SimpleAdapter(getActivity().getApplicationContext(), listGvItems, R.layout.gridviewitem,new String[] {"imageView1", "textView1"}, new int[] {R.id.img, R.id.txt});
		// SimpleAdapter cannot bind a Bitmap to an ImageView by itself. This binder sets the
		// bitmap and returns true. For the text view it returns false, leaving the default text
		// binding.
		adapter.setViewBinder(new ViewBinder(){
			@Override
			public boolean setViewValue(View view, Object data,String textRepresentation) {
				boolean bool = false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					bool = true;
				}
				return bool;
			}
		});
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener(){
			//参数1：发生点击动作的GridView，参数2：被点击的组件，参数3：点击的位置索引，参数4：被选中item的行号
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Walks the area's class list to the clicked position, which matches the grid
				// order. tempid stays -1 if the position is past the end.
				int i=0;
				int tempid=-1;
				for(DevClass temp:groupClass.get(String.valueOf(selectareaid))){
					if(i==position){
						tempid=temp.getId();
						break;
					}
					i++;
				}
				// groupUndevice is keyed by area id string, then class id string. Exactly one
				// device opens DeviceWebviewActivity with that device's id. Any other count opens
				// DeviceListActivity with the area and class ids.
				List<Undevice> undeviceList=MenuActivity.groupUndevice.get(String.valueOf(selectareaid)).get(String.valueOf(tempid));
				if(1==undeviceList.size()){
					Intent intentTemp=new Intent(getActivity(),DeviceWebviewActivity.class);
					intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentTemp.putExtra("select_device",undeviceList.get(0).getId());
		    		startActivity(intentTemp);
				}else{
					Intent intent=new Intent(getActivity(), DeviceListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("select_areaId",selectareaid);
					intent.putExtra("select_classId",tempid);
					startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Requests getAreaState for MenuActivity.areaid through MenuActivity.handler. A response of
	 * "0" shows the sf icon and stores 0 in MenuActivity.intSheFang. Any other response shows unsf
	 * and stores 1. On failure the icon and the flag are left unchanged.
	 */
	void setAreaState(){
		final CMD cmd=new CMD();
		cmd.request.put("id",String.valueOf(MenuActivity.areaid));
		cmd.url="getAreaState";
		TcpSocket.NewInstans().send(cmd, getActivity().getApplicationContext(), MenuActivity.handler, new OnCmdRequestListener(){
			@Override
			public void onSuccess(CMD cmd) {
				if(cmd.response.equals("0")){
			    	 ((ImageView)getActivity().findViewById(R.id.ivsf)).setBackgroundResource(R.drawable.sf);
			    	 MenuActivity.intSheFang=0;
			     }else{
			    	 ((ImageView)getActivity().findViewById(R.id.ivsf)).setBackgroundResource(R.drawable.unsf);
			    	 MenuActivity.intSheFang=1;
			     }
			}
			@Override
			public void onFailed(Exception e) {
				
			}
		});
	}
}
