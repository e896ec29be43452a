/*
 * Shows the server's timers as rows and offers a details dialog, a state-change button and an add
 * button, with a loading tip during each load. Each onStart starts the shared thread Runnable on a
 * new thread. It posts row clearing and the tip to the handler, then sends "getDSs". Its callback
 * closes the tip and adds one row per timer condition through timer_list. A successful state
 * change starts the same Runnable again. Press effects on the add button and on rows are timed
 * with handler.postDelayed.
 */
package com.bradato.zjj_client_2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.DS;

import java.util.List;

public class TimerListFragmentBak extends Fragment{
	
	private View view;
	private RelativeLayout addBt;
	private LinearLayout ll;
	Handler handler;
	/**
	 * The loading tip. It is reassigned by the posted Runnable and dismissed by both request
	 * callbacks.
	 */
	AlertDialog ad;
	Runnable thread = new Runnable() {
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ll.removeAllViews();
					// ad is set here on the handler thread and is dismissed by the request
					// callbacks; a tip still showing from an earlier load is closed first.
					if(ad!=null&&ad.isShowing())ad.dismiss();
					ad = MyView.showTipView(getActivity(), "请稍候,正在加载数据...");
				}
			});
			CMD cmd = new CMD();
			cmd.url = "getDSs";
			TcpSocket.NewInstans().send(cmd, getActivity(), handler,new OnCmdRequestListener() {
				@Override
				public void onSuccess(CMD cmd) {
					ad.dismiss();
					System.out.println("**************************************************");
					// Gson gives a list of DS; the loops below read it without a null check.
					List<DS> ds = new Gson().fromJson(cmd.response, new TypeToken<List<DS>>(){}.getType());
					ll.removeAllViews();
					for (int i = 0; i < ds.size(); i++) {//循环ds
						for (int j = 0; j < ds.get(i).getCondtions().size(); j++) {//循环条件并处理
							// The string is reset per condition, so a timer with n conditions
							// gives n rows, all with the same id, name and state.
							String time = "";
							switch (ds.get(i).getCondtions().get(j).getType()) {
							case 0://每年
								time += "每年"+ds.get(i).getCondtions().get(j).getMouth()+"月"+ds.get(i).getCondtions().get(j).getDay()+"号"+" "+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin();
								break;
							case 1://每月
								time += "每月"+ds.get(i).getCondtions().get(j).getDay()+"号"+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin();
								break;
							case 2://每周
								time += "每周"+ds.get(i).getCondtions().get(j).getWeek()+" "+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin();
								break;
							case 3://每天
								// Example: hour 21, min 30 gives "每天21:30". Unlike the other list,
								// no trailing space is added, since a row holds one condition.
								time += "每天"+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin();
								break;
							case 4:
								time += "每小时"+ds.get(i).getCondtions().get(j).getMin()+"分";
								break;
							case 5:
								time += ds.get(i).getCondtions().get(j).getYear()+"."+ds.get(i).getCondtions().get(j).getMouth()+"."+ds.get(i).getCondtions().get(j).getDay()+" "+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin();
								break;
							}
							// Called inside the condition loop, so a timer with no conditions gets
							// no row.
							ll.addView(timer_list(ds.get(i).getId(),time, ds.get(i).getName(), ds.get(i).getParam1(), ds.get(i).getState() == 0));
						}
					}
				}
				@Override
				public void onFailed(Exception e) {
					// The tip is closed before the error text is shown.
					ad.dismiss();
					MyView.showAlertView(getActivity(), e.getMessage());
				}
			});
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.timer_view_new, null);
		handler = new Handler();
		addBt = (RelativeLayout) view.findViewById(R.id.add);
		addBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the pressed image for 200 ms. The activity starts at once without waiting
				// for the image to reset.
				addBt.setBackgroundResource(R.drawable.time_add_img_press);
		        handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addBt.setBackgroundResource(R.drawable.time_add_img);
					}
				}, 200);
				getActivity().startActivity(new Intent(getActivity(),TimerAddActivity.class));
			}
		});
		// Looked up before onStart, whose load clears this layout and adds rows to it.
		ll = (LinearLayout) view.findViewById(R.id.ll);
		return view;
	}
	@Override
	public void onStart() {
		System.out.println("onStart()");
		super.onStart();
        // Runs each time the fragment starts, so returning from TimerAddActivity reloads the list.
        new Thread(thread).start();
	}
	
	AlertDialog tip;
	private View timer_list(final int DsId,String time,String name,String insName,final boolean enable){
		final View tmp = View.inflate(getActivity(), R.layout.timer_list, null); 
		((TextView)tmp.findViewById(R.id.textView1)).setText("时间:"+time);
		((TextView)tmp.findViewById(R.id.textView2)).setText("名称:"+name);
		final String[] items = {"名称:"+name,"时间:"+time,"触发命令:"+insName};
		RelativeLayout rlEnable = (RelativeLayout) tmp.findViewById(R.id.enable);
		// In this class an enabled row starts with time_bt and a disabled one with time_bt_press.
		if(enable){
			((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt);
		}else{
			((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt_press);
		}
		tmp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
				builer.setTitle("查看定时详细信息");
				builer.setItems(items,null);
				builer.setPositiveButton("确  定", null);
				AlertDialog ad = builer.create();
				ad.setCanceledOnTouchOutside(false);
				ad.show();
			}
		});
		rlEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flashes the whole row's pressed background for 200 ms through the handler.
				tmp.setBackgroundResource(R.drawable.time_img_press_bg);
		        handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tmp.setBackgroundResource(R.drawable.time_img1_bg);
					}
				}, 200);
				if(tip!= null && tip.isShowing()){
					tip.dismiss();
				}
				tip = MyView.showTipView(getActivity(), "修改中...");
				final CMD cmd = new CMD();
				cmd.request.put("id", String.valueOf(DsId));
				// The row's current state is sent as "1" or "0"; what the server does with it is
				// up to the "stopDS" command.
				cmd.request.put("enable", enable? "1":"0");
				cmd.url = "stopDS";
				TcpSocket.NewInstans().send(cmd, getActivity(),handler, new OnCmdRequestListener() {
					@Override
					public void onSuccess(CMD c) {
						// This sets the enable area's background. The reload started next then
						// clears all rows and rebuilds them.
						if(enable){
							((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt_press);
						}else{
							((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt);
						}
						new Thread(thread).start();
						if(tip!= null && tip.isShowing()){
							tip.dismiss();
						}
					}
					@Override
					public void onFailed(Exception e) {
						// A failure only closes the tip and shows no message.
						if(tip!= null && tip.isShowing()){
							tip.dismiss();
						}
					}
				});
			}
		});
		return tmp;
	}
}
