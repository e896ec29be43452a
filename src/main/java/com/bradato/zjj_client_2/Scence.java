/*
 * Shows the scenes for each area as one GridView page of a ViewPager. Each page holds the entries
 * of MenuActivity.scenes whose area id matches, with icons loaded from external storage and cached
 * by scene id in the static hmbitmap. Tapping a scene sends JMEvent(3, 0, sceneId) through
 * TcpSocket. Each page change and each onStart also sends "getAreaState" for MenuActivity.areaid
 * and updates the ivsf icon and MenuActivity.intSheFang from the reply. Page restore uses the same
 * areaidchange protocol as the camera fragment: onStop sets it to -1, and setCurrent returns to
 * index and sets it to 100.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.Scene;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Scence extends Fragment{
	String userName;
	ViewPager viewPage;
	String strAreaInfo;
	List<Area> listAreas;
	List<View> listScenesView;
	List<Scene> listScenes;
	String strScenceInfo;
	/**
	 * select_area is an area id, while index is its position in listAreas and in the pager.
	 */
	int select_area = 1;
	int index = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("scence.onCreate");
		super.onCreate(savedInstanceState);
		// The starting area is read once per fragment instance, here rather than in onCreateView.
		select_area = MenuActivity.areaid;
		// The map is static, so cached icons outlive this fragment and are built only once per
		// process.
		if(hmbitmap==null)hmbitmap = new HashMap<Integer, Object>();
		System.out.println("scence.oncreate.hmbitmap.size()="+hmbitmap.size());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		View view;
		listScenes = MenuActivity.scenes;
		listAreas= MenuActivity.areas;
		listScenesView = new ArrayList<View>();
		view = inflater.inflate(R.layout.menudetails, null);
		viewPage = (ViewPager)view.findViewById(R.id.viewPager1);
		for(int i=0;i<listAreas.size();i++)
		{
			View view2 = inflater.inflate(R.layout.gridviewpage, null);
			GridView gvScence = (GridView)view2.findViewById(R.id.gvDetails);
			setScene(gvScence,listAreas.get(i).getId());
			listScenesView.add(view2);
		}
		// With no areas there are no pages, so the title is left alone and index keeps its value.
		if(listAreas.size()>0)
		{
			for(int i=0;i<listAreas.size();i++)
			{
				if(listAreas.get(i).getId()==select_area)
				{
					index = i;
					break;
				}
			}
			TextView tv = (TextView)getActivity().findViewById(R.id.area);
			tv.setText(listAreas.get(index).getName());
		}
		viewPage.setAdapter(new ViewPage_Adapter());
		viewPage.setCurrentItem(index);
		System.out.println("page页已设置");
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				
				TextView tv = (TextView)getActivity().findViewById(R.id.area);
				tv.setText(listAreas.get(index).getName());
				System.out.println("secnce.MenuActivity.areaidchange="+MenuActivity.areaidchange+"onPageSelected执行");
				if(MenuActivity.areaidchange==-1)
				{
					setCurrent();
				}else
				{
					MenuActivity.areaid=listAreas.get(index).getId();
					select_area =listAreas.get(index).getId();
				}
				// In the restore branch areaid is not changed, so the state is requested for the
				// stored area, not for the swiped-to page.
				setAreaState();				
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

	/**
	 * The flag is set to 100 before moving the pager, so the resulting onPageSelected records the
	 * page instead of restoring again.
	 */
	void setCurrent() {	
		TextView tv = (TextView)getActivity().findViewById(R.id.area);
		tv.setText(listAreas.get(index).getName());
		MenuActivity.areaidchange=100;
		viewPage.setCurrentItem(index);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onStart() {
		System.out.println("Scence.onStart");
		if(MenuActivity.areaidchange==-1)
		{
			setCurrent();
		}
		// The security state is refreshed on every start, whether or not the page was restored.
		setAreaState();
		super.onStart();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	    try {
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
		MenuActivity.areaidchange=-1;
		System.out.println("scence.onstop");
		super.onStop();
	}
	/**
	 * 设置安防状态
	 */
	void setAreaState()
	{
		CMD cmd = new CMD();
		// The request uses MenuActivity.areaid, which page changes keep equal to select_area.
		cmd.request.put("id", String.valueOf(MenuActivity.areaid));
		cmd.url ="getAreaState";
		// kept here: the answer may come after this fragment has left its activity
		final Activity activity = getActivity();
		TcpSocket.NewInstans().send(cmd,getActivity().getApplicationContext(), MenuActivity.handler, new OnCmdRequestListener() {
			@Override
			public void onSuccess(CMD cmd) {
				// Reply "0" selects drawable sf and intSheFang 0, and any other reply selects unsf
				// and 1. On failure nothing is changed.
				if(cmd.response.equals("0"))
				{
					ImageView iv = (ImageView)activity.findViewById(R.id.ivsf);
					iv.setBackgroundResource(R.drawable.sf);
					MenuActivity.intSheFang=0;
				}else
				{
					ImageView iv = (ImageView)activity.findViewById(R.id.ivsf);
					iv.setBackgroundResource(R.drawable.unsf);
					MenuActivity.intSheFang=1;
				}
			}
			@Override
			public void onFailed(Exception exeption) {	
			}
		});
	}
	
	/**
	 * Cache keyed by scene id and never cleared here, so a scene keeps its first bitmap until the
	 * process ends.
	 */
	static HashMap<Integer, Object> hmbitmap;
	static int tmpint=0;
	private void setScene(final GridView gv, final int selectareaid) {
		List<HashMap<String, Object>> listGvItems = new ArrayList<HashMap<String,Object>>();
		Bitmap bitmap;
		// The intrinsic size of ic_cgq is the target size for every scene icon.
		BitmapDrawable bitmapDraw= (BitmapDrawable)getResources().getDrawable(R.drawable.ic_cgq);
		int width = bitmapDraw.getIntrinsicWidth();
		int height = bitmapDraw.getIntrinsicHeight();	
		for (final Scene s : listScenes) 
		{
 				// getAreaid is a string, so a non-numeric value throws NumberFormatException here.
 				if (selectareaid == Integer.parseInt(s.getAreaid()))
 				{
 					final HashMap<String, Object> hashItems = new HashMap<String, Object>();
 					if(hmbitmap.get(s.getId())==null)
 					{
 						try 
 						{
 							// The image is read from <external
 							// storage>/znjj/<cdkey>/<name>/scene/<img>. If the file is missing,
 							// decodeFile gives null and the scaling call throws, which falls
 							// through to scene_default.
 							bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/znjj/"+MainActivity.preferences.getString("cdkey", "")+"/"+MainActivity.preferences.getString("name", "")+"/scene/"+s.getImg()), width, height, true);
 						} 
 						catch (Exception ex)
 						{
							bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scene_default), width, height, true);
 						}	
 						hmbitmap.put(s.getId(), bitmap);
 						hashItems.put("imageView1",bitmap);
 						hashItems.put("textView1",s.getName());
					}			
 					else
 					{
 						hashItems.put("imageView1",hmbitmap.get(s.getId()));
 						hashItems.put("textView1",s.getName());
 					}
 					System.out.println("setscence.hmbitmap.size()=" + hmbitmap.size());
 					listGvItems.add(hashItems);	 				
 				}	
		}
		// The keys "imageView1" and "textView1" bind to R.id.img and R.id.txt in each grid item.
		final SimpleAdapter adapter = new SimpleAdapter(this
				.getActivity().getApplicationContext(), listGvItems,
				R.layout.gridviewitem, new String[] { "imageView1",
				"textView1" }, new int[] { R.id.img, R.id.txt });
		// Bitmaps are set on ImageViews here. Returning false for anything else lets SimpleAdapter
		// bind the name text by itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean flag =false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					flag=true;
				}

				return flag;
			}
		});
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Turns the grid position back into a scene id by walking listScenes again with
				// the same area filter and order used in setScene. Example: scenes in areas [1, 2,
				// 1] with area 1 and position 1 give the third scene. If nothing matches, sceneid
				// stays -1 and is still sent.
				Scene s;
				int sceneid = -1;
				int i = 0;
				for (Iterator<Scene> iter = listScenes.iterator(); iter
						.hasNext();) {
					s = iter.next();
					if (Integer.parseInt(s.getAreaid()) == selectareaid) 
					{
						if (i == arg2) {
							sceneid = s.getId();
							System.out.println("sceneid = "+sceneid);
							break;
						} else
							i += 1;
					}
				}				
					// The Handler is created inside a click callback, so it is bound to the UI
					// thread.
					TcpSocket.NewInstans().JMEvent(3, 0, sceneid, 
							getActivity(),new Handler());
			}
		});
	}
	
	/**
	 * Serves the prebuilt grid pages, with each view being its own page key.
	 */
	class ViewPage_Adapter extends PagerAdapter{
		
		public ViewPage_Adapter()
		{
			
		}
		@Override
		public int getCount() {
			return listScenesView.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {			
			((ViewPager)container).removeView(listScenesView.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {		
			((ViewPager)container).addView(listScenesView.get(position));	
			return listScenesView.get(position);
		}		
	}
}
