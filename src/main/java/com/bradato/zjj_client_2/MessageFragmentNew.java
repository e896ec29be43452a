/*
 * Builds a fragment screen with two icon grids and two buttons. onCreateView inflates the layout,
 * wires both buttons to a short toast, then fills the first grid with three tiles through
 * setdefaultGridView and the second with five through setDynamicGridView. Each tile is a map from
 * the keys imageView1 and textView1 to a scaled bitmap and a label, bound by a SimpleAdapter whose
 * ViewBinder places the bitmaps. Only the first two tiles of the first grid start other screens;
 * every other tap shows the same toast. On detach the fragment clears the support library's child
 * fragment manager by reflection.
 */
package com.bradato.zjj_client_2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageFragmentNew extends Fragment {

	static HashMap<Integer, Object> hmbitmap = new HashMap<Integer, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout parameters on the XML root are not resolved
		// against the container; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.messagedetails, null);

		// 两个功能按钮
		Button manage = (Button) view.findViewById(R.id.manage);
		Button order = (Button) view.findViewById(R.id.order);

		// Both buttons only show the same short toast and start nothing.
		order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MessageFragmentNew.this.getActivity(), "暂未开放", Toast.LENGTH_SHORT)
						.show();
			}
		});
		manage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MessageFragmentNew.this.getActivity(), "暂未开放", Toast.LENGTH_SHORT)
						.show();
			}
		});

		// The first grid is filled before the second, but each helper builds its own list and
		// adapter, so the order has no effect on the result.
		GridView gv = (GridView) view.findViewById(R.id.defaultGridView);
		setdefaultGridView(gv);
		GridView dynamicGridView = (GridView) view
				.findViewById(R.id.dynamicGridView);
		setDynamicGridView(dynamicGridView);
		return view;
	}

	/**
	 * Fills the second grid with five tiles in list order, each a bitmap decoded from its own
	 * drawable and scaled to one common size, paired with a label; tapping any tile only shows the
	 * toast.
	 */
	private void setDynamicGridView(GridView gv) {

		List<HashMap<String, Object>> listGvItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmGvItem = new HashMap<String, Object>();

		// The cast throws ClassCastException if ic_cgq is not a bitmap drawable. Its intrinsic
		// width and height, in pixels for the current density, size every tile image: with a 48x48
		// result, each decoded drawable is scaled to 48x48 whatever its own size.
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(
				R.drawable.ic_cgq);

		int width = bd.getIntrinsicWidth();
		int height = bd.getIntrinsicHeight();
		Bitmap defaultBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.jiazheng);
		// The last argument turns on filtering, so downscaled icons are smoothed rather than
		// sampled pixel by pixel.
		Bitmap bitMap = Bitmap.createScaledBitmap(defaultBmp, width, height,
				true);
		hmGvItem.put("imageView1", bitMap);
		hmGvItem.put("textView1", "家政");
		listGvItems.add(hmGvItem);

		HashMap<String, Object> hmGvItem2 = new HashMap<String, Object>();
		Bitmap defaultBmp3 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.dingcan);
		Bitmap bitMap3 = Bitmap.createScaledBitmap(defaultBmp3, width, height,
				true);
		hmGvItem2.put("imageView1", bitMap3);
		hmGvItem2.put("textView1", "订餐");
		listGvItems.add(hmGvItem2);

		Bitmap defaultBmp2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.shequ);
		Bitmap bitMap2 = Bitmap.createScaledBitmap(defaultBmp2, width, height,
				true);
		HashMap<String, Object> hmGvItem3 = new HashMap<String, Object>();
		hmGvItem3.put("imageView1", bitMap2);
		hmGvItem3.put("textView1", "社区");
		listGvItems.add(hmGvItem3);

		Bitmap defaultBmp4 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tianqi);
		Bitmap bitMap4 = Bitmap.createScaledBitmap(defaultBmp4, width, height,
				true);
		HashMap<String, Object> hmGvItem4 = new HashMap<String, Object>();
		hmGvItem4.put("imageView1", bitMap4);
		hmGvItem4.put("textView1", "天气");
		listGvItems.add(hmGvItem4);

		Bitmap defaultBmp5 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.shuidianqi);
		Bitmap bitMap5 = Bitmap.createScaledBitmap(defaultBmp5, width, height,
				true);
		HashMap<String, Object> hmGvItem5 = new HashMap<String, Object>();
		hmGvItem5.put("imageView1", bitMap5);
		hmGvItem5.put("textView1", "水电气");
		listGvItems.add(hmGvItem5);

		// The from and to arrays are parallel: key imageView1 binds to R.id.img and textView1 to
		// R.id.txt in each gridviewitem cell.
		SimpleAdapter saImageItems = new SimpleAdapter(this.getActivity().getApplicationContext(),
				listGvItems,// 数据来源
				R.layout.gridviewitem,

				new String[] { "imageView1", "textView1" },

				new int[] { R.id.img, R.id.txt });

		// 因此需要设置一个回调接口，接口中有一个
		// setViewValue(View view,Object data,String textRepresentation)方法
		// 该方法中有三个参数，其中data是需要绑定到View对象的数据，而view参数是绑定该数据的视图对象。所以可以在绑定之前修改View中的属性。该方法返回true表明已经绑定数据到视图
	saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
			// SimpleAdapter's own binding handles an ImageView value only as a resource id or a
			// string, so the Bitmap is set here and true marks the view as bound. Returning false
			// for the label lets the default binding set it as text.
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

		if ((view instanceof ImageView) & (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					Bitmap bmp = (Bitmap) data;
					iv.setImageBitmap(bmp);
					return true;
				} else
					return false;

			}
		});
		gv.setAdapter(saImageItems);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position and id are ignored, so all five tiles behave alike.
				Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fills the first grid with three tiles built the same way as the second grid; here the list
	 * position decides the action, so reordering the entries changes which screen each tile opens.
	 */
	private void setdefaultGridView(GridView gv) {
		// 生成动态数组，加入数据
		List<HashMap<String, Object>> listGvItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmGvItem = new HashMap<String, Object>();

		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(
				R.drawable.ic_cgq);

		int width = bd.getIntrinsicWidth();
		int height = bd.getIntrinsicHeight();
		Bitmap defaultBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.dsicon);
		// 为ImageItem 设置图标和文字(到GridViewItem)
		Bitmap bitMap = Bitmap.createScaledBitmap(defaultBmp, width, height,
				true);
		hmGvItem.put("imageView1", bitMap);
		hmGvItem.put("textView1", "定时");
		listGvItems.add(hmGvItem);

		HashMap<String, Object> hmGvItem2 = new HashMap<String, Object>();
		Bitmap defaultBmp2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.deviceicon);
		Bitmap bitMap2 = Bitmap.createScaledBitmap(defaultBmp2, width, height,
				true);
		hmGvItem2.put("imageView1", bitMap2);
		hmGvItem2.put("textView1", "设备");
		listGvItems.add(hmGvItem2);

		Bitmap defaultBmp3 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sysicon);
		Bitmap bitMap3 = Bitmap.createScaledBitmap(defaultBmp3, width, height,
				true);
		HashMap<String, Object> hmGvItem3 = new HashMap<String, Object>();
		hmGvItem3.put("imageView1", bitMap3);
		hmGvItem3.put("textView1", "系统");
		listGvItems.add(hmGvItem3);

		// 生成适配器的ImageItem 与动态数组的元素相对应
		SimpleAdapter saImageItems = new SimpleAdapter(this.getActivity().getApplicationContext(),
				listGvItems,// 数据来源
				R.layout.gridviewitem,

				new String[] { "imageView1", "textView1" },

				new int[] { R.id.img, R.id.txt });

		// 因此需要设置一个回调接口，接口中有一个
		// setViewValue(View view,Object data,String textRepresentation)方法
		// 该方法中有三个参数，其中data是需要绑定到View对象的数据，而view参数是绑定该数据的视图对象。所以可以在绑定之前修改View中的属性。该方法返回true表明已经绑定数据到视图
	saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

		if ((view instanceof ImageView) & (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					Bitmap bmp = (Bitmap) data;
					iv.setImageBitmap(bmp);
					return true;
				} else
					return false;

			}
		});
		gv.setAdapter(saImageItems);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens TimeListActivity, 1 opens MessageListActivity and 2 shows the
				// toast; the three ifs are independent and at most one matches a given position.
				if (position == 0) {// 定时设置

					Intent intent = new Intent(MessageFragmentNew.this
							.getActivity(), TimeListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				}

				if (1 == position) {
					Intent it = new Intent(MessageFragmentNew.this
							.getActivity(), MessageListActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}

				if (2 == position) {

	
Toast.makeText(MessageFragmentNew.this.getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * After the normal detach, the private child fragment manager field of the support Fragment is
	 * set to null by reflection. If the support library has no field of that name, or access
	 * fails, the checked exception is rethrown as a RuntimeException, so the detach itself fails.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// getDeclaredField looks only in Fragment, not in subclasses, and setAccessible is
			// needed because the field is not public.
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
