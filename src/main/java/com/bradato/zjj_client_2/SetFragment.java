/*
 * Presents a grid of three icons, each of which opens another screen. onCreateView inflates the
 * grid page, and intiGV fills a SimpleAdapter from a list of maps. Each map's itemname binds to
 * the text view and its source drawable id binds to the image view. The click listener maps grid
 * position to a target activity, so the order in which items are added must match the switch
 * cases.
 */
package com.bradato.zjj_client_2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetFragment extends Fragment{
	GridView gv;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view=inflater.inflate(R.layout.gridviewpage, null);
		gv=(GridView) view.findViewById(R.id.gvDetails);
		intiGV();
		return view;
	}
	
	void intiGV(){
		List<HashMap<String, Object>> data=new ArrayList<HashMap<String,Object>>();
		
			HashMap<String, Object> item=new HashMap<String, Object>();
			// Every label is an empty string, so each cell shows only its icon.
			item.put("itemname", "");
			item.put("source", R.drawable.changepwd);
			data.add(item);
			HashMap<String, Object> item2=new HashMap<String, Object>();
			item2.put("itemname", "");
			item2.put("source", R.drawable.upmp3);
			data.add(item2);
			HashMap<String, Object> item3=new HashMap<String, Object>();
			item3.put("itemname", "");
			item3.put("source", R.drawable.about);
			data.add(item3);
		
		
		// SimpleAdapter treats an Integer bound to an ImageView as a drawable resource id; the
		// from and to arrays pair itemname with R.id.txt and source with R.id.img.
		SimpleAdapter gvadapter=new SimpleAdapter(getActivity(), data, R.layout.gridviewitem, new String[]{"itemname","source"}, new int[]{R.id.txt,R.id.img});
		gv.setAdapter(gvadapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the first added item (changepwd), 1 is upmp3 and 2 is about; any
				// other position does nothing.
				switch (position) {
				case 0:
					Intent intent=new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(getActivity(), PwdChangeActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent2=new Intent();
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.setClass(getActivity(), Mp3UploadActivity.class);
					startActivity(intent2);
					break;
				case 2:
					Intent intent3=new Intent();
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent3.setClass(getActivity(), AboutActivity.class);
					startActivity(intent3);
					break;
				default:
					break;
				}
			}
		});
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
