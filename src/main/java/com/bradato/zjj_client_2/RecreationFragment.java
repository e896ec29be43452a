/*
 * Shows the cameras for each area as one page of a ViewPager, with one ListView per entry of
 * MenuActivity.areas. Each list is filled from the JSON camera list stored under "cameras" in
 * SharedPreferences "0" and filtered by area id. Tapping a camera opens CamreaFullScreemActivity
 * with that camera passed as JSON. The chosen area is shared through MenuActivity's static fields:
 * areaid sets the starting page, and areaidchange is a flag. onStop sets it to -1, and while it is
 * -1, onStart or a page change calls setCurrent, which returns to areaindex and sets the flag to
 * 100 so that later swipes record the new area.
 */
package com.bradato.zjj_client_2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.Area;
import com.bradato.model.Camera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RecreationFragment extends Fragment {
	ListView cameraList;
	LayoutInflater layoutInflate;
	List<Area> listAreas; 	
	List<View>listCamerasView;
	SharedPreferences preferences;
	ViewPager viewPage;
	/**
	 * select_area is an area id, while areaindex is a position in listAreas and in the pager.
	 */
	int select_area=-1;
	int areaindex=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("*******************房间是否改变"+MenuActivity.areaidchange+"*******************0000");
		}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View view;
		listAreas = MenuActivity.areas;	
		select_area =MenuActivity.areaid;
		System.out.println("*******************当前房间号为"+select_area+"*******************11111");
		layoutInflate = inflater;
	
		// Example: with area ids [3, 7, 9] and areaid 7, areaindex becomes 1. If no id matches,
		// areaindex keeps its earlier value, which starts at 0.
		for (int i = 0; i < listAreas.size(); i++) {
			//获取选中的房间id位置
			if (select_area == listAreas.get(i).getId()) {  
				areaindex = i;
				break;
			}
		}
		System.out.println("*******************当前第"+areaindex+"页*******************222222");
		listCamerasView = new ArrayList<View>();
		view = inflater.inflate(R.layout.menudetails, null);
		viewPage = (ViewPager) view.findViewById(R.id.viewPager1);
		// Every page is built in advance, so listCamerasView index i always matches listAreas
		// index i, and both the adapter and onPageSelected rely on that match.
		for (int i = 0; i < listAreas.size(); i++) {
			View view2 = inflater.inflate(R.layout.recreation, null);
			ListView lvCamera = (ListView) view2.findViewById(R.id.cameraList);
			setCameraView(lvCamera, listAreas.get(i).getId());
			listCamerasView.add(view2);
			
		}
		viewPage.setAdapter(new ViewPage_Adapter());
		//选中我们想要选中的当前页面
		viewPage.setCurrentItem(areaindex);     ////选择初始化后当前页面,这里定为 选中的那个区域的页码
			
		System.out.println("*******************当前第"+areaindex+"页*******************55555555555");

		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// The R.id.area title view belongs to the host activity's layout, not to this
				// fragment's view.
				TextView tv = (TextView) getActivity().findViewById(R.id.area);
				tv.setText(listAreas.get(index).getName());
			System.out.println("*******************当前第"+index+"页*******************33333");
				// A -1 flag means the page change is a restore after onStop, so the pager goes
				// back to areaindex. Otherwise the newly shown area becomes the shared selection.
				if (MenuActivity.areaidchange==-1) {
					System.out.println("*******************当前第"+areaindex+"页*******************666666");
					setCurrent();
				}else{
					System.out.println("*******************当前第"+areaindex+"页*******************77777");
					MenuActivity.areaid=listAreas.get(index).getId();
					select_area =listAreas.get(index).getId();
					areaindex=index;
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

	/**
	 * The flag is set to 100 before setCurrentItem, so any onPageSelected this triggers takes the
	 * recording branch instead of calling setCurrent again.
	 */
	void setCurrent() {
		TextView tv = (TextView) getActivity().findViewById(R.id.area);
		tv.setText(listAreas.get(areaindex).getName());
		MenuActivity.areaidchange=100;
		viewPage.setCurrentItem(areaindex);
		System.out.println("*******************当前第"+areaindex+"页*******************8888");
	}
	
	@Override
	public void onStart() {		
		System.out.println("*******************当前第"+areaindex+"页*******************444");
		// This runs before super.onStart, while the pager from onCreateView already exists.
		if (MenuActivity.areaidchange==-1) {
			setCurrent();
		}
		super.onStart();
	};
	@Override
	public void onStop() {
		// Marks the next start or page change as a restore to areaindex.
		MenuActivity.areaidchange=-1;
		System.out.println("*******************OnStop()调用啦*******************444");
		super.onStop();
	};
	void setCameraView(ListView listView, int areaid)

	{
		preferences = getActivity().getSharedPreferences("0",
				getActivity().MODE_PRIVATE);
		Gson gson = new Gson();
		List<Camera> allcameras;
		// The "[]" default turns a missing entry into an empty list.
		allcameras = gson.fromJson(
				preferences.getString("cameras", "[]"),
				new TypeToken<List<Camera>>() {
				}.getType());			

		final List<Camera> cameras = new ArrayList<Camera>();
		// If no cameras are stored at all, the ListView gets no adapter and the page stays empty.
		if (allcameras.size() != 0) 
		{
			for (int i = 0; i < allcameras.size(); i++) {
				Camera camera = allcameras.get(i);
				if (camera.getAreaId() == areaid)
					cameras.add(camera);
			}
			CameraListAdapter adapter = new CameraListAdapter(cameras);
			listView.setAdapter(adapter);
			// The click listener is added only when this area has at least one camera.
			if (cameras.size()!=0) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

					Intent intent = new Intent(getActivity(),
							CamreaFullScreemActivity.class);   ///全屏
					Gson gson = new Gson();
					// position indexes the filtered list, in the same order the adapter shows.
					intent.putExtra("camera", gson.toJson(cameras.get(position)));
					startActivity(intent);
	
				}
			});
			}
	
		}

	}

	/**
	 * Shows camera names. It uses layoutInflate, which onCreateView sets before any adapter is
	 * built.
	 */
	class CameraListAdapter extends BaseAdapter {

		List<Camera> cameras;

		public CameraListAdapter(List<Camera> cameras) {
			this.cameras = cameras;
		}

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
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given, and the ViewHolder in the
			// tag saves a lookup on reuse.
			if (convertView == null) {
				convertView = layoutInflate.inflate(R.layout.cameralistitem,
						null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.tvCameraName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(cameras.get(position).getName());
			return convertView;
		}

	}

	static class ViewHolder {
		TextView text;
	}
	/**
	 * Serves the prebuilt page views. The view itself is the page key, so isViewFromObject only
	 * needs an identity check.
	 */
	class ViewPage_Adapter extends PagerAdapter{
		public ViewPage_Adapter() {		
		}
		@Override
		public int getCount() {		
			return listCamerasView.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {		
			((ViewPager)container).removeView(listCamerasView.get(position));	
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(listCamerasView.get(position));
			return listCamerasView.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {		
			return arg0==arg1;
		}
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	    // Sets the support Fragment's private mChildFragmentManager field to null through
	    // reflection. If the field is missing or access is denied, the error is rethrown as a
	    // RuntimeException during detach.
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
}
