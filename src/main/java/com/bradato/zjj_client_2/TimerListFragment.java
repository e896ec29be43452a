/*
 * Shows the server's timers as rows in a vertical layout, with counts of enabled and disabled
 * timers above them, and lets the user view a timer's details, send a state change, or open
 * TimerAddActivity. Each onStart starts the shared thread Runnable on a new background thread.
 * That Runnable posts the row clearing and the "getDsStatelNum" count request to the main-thread
 * handler, and sends "getDSs" itself. The JSON reply is parsed into DS objects, and timer_list
 * turns each one into a row. onCreateView must set handler, ll and message before onStart uses
 * them.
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
import android.widget.Button;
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

public class TimerListFragment extends Fragment{
	
	private View view;
	private Button addBt;
	private LinearLayout ll;
	/**
	 * Created in onCreateView; it is passed to every TcpSocket.send and also used for the post
	 * below.
	 */
	Handler handler;
	/**
	 * Despite its name this is a Runnable; each load wraps it in a new Thread, so onStart and a
	 * toggle can each start a load.
	 */
	Runnable thread = new Runnable() {
		@Override
		public void run() {
			// Only the clearing and the count request go through the handler; the getDSs request
			// below is sent straight from the background thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ll.removeAllViews();
					CMD cmd = new CMD();
					cmd.url = "getDsStatelNum";
					TcpSocket.NewInstans().send(cmd, getActivity(), handler, new OnCmdRequestListener() {
						@Override
						public void onSuccess(CMD cmd) {
							try{
								// The response is read as "enabled/disabled", so "3/1" shows
								// "启用数量:3  停用数量:1"; a reply without a slash throws inside the try,
								// and the empty catch leaves the old text.
								if(cmd.type == 0 && cmd.response!= null){
									String timeCountMessage = "启用数量:"+cmd.response.split("/")[0]+"  停用数量:"+cmd.response.split("/")[1];
									message.setText(timeCountMessage);
								}
							}catch(Exception e){}
						}
						@Override
						public void onFailed(Exception e) {
						}
					});
				}
			});
			CMD cmd = new CMD();
			cmd.url = "getDSs";
			TcpSocket.NewInstans().send(cmd, getActivity(), handler,new OnCmdRequestListener() {
				@Override
				public void onSuccess(CMD cmd) {
					List<DS> ds = new Gson().fromJson(cmd.response, new TypeToken<List<DS>>(){}.getType());
					// Rows of an earlier load that overlapped this one are dropped first.
					ll.removeAllViews();
					for (int i = 0; i < ds.size(); i++) {//循环ds
						// All conditions of one timer are joined into this one string, each ending
						// in a space, so each DS yields exactly one row.
						String time = "";
						for (int j = 0; j < ds.get(i).getCondtions().size(); j++) {//循环条件并处理
							switch (ds.get(i).getCondtions().get(j).getType()) {
							case 0://每年
								// Example: month 3, day 5, hour 8, min 0 gives "每年3月5号 8:0 ";
								// minutes are not zero-padded, and a type outside 0–5 adds
								// nothing.
								time += "每年"+ds.get(i).getCondtions().get(j).getMouth()+"月"+ds.get(i).getCondtions().get(j).getDay()+"号"+" "+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin()+" ";
								break;
							case 1://每月
								time += "每月"+ds.get(i).getCondtions().get(j).getDay()+"号"+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin()+" ";
								break;
							case 2://每周
								time += "每周"+ds.get(i).getCondtions().get(j).getWeek()+" "+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin()+" ";
								break;
							case 3://每天
								time += "每天"+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin()+" ";
								break;
							case 4:
								time += "每小时"+ds.get(i).getCondtions().get(j).getMin()+"分"+" ";
								break;
							case 5:
								time += ds.get(i).getCondtions().get(j).getYear()+"."+ds.get(i).getCondtions().get(j).getMouth()+"."+ds.get(i).getCondtions().get(j).getDay()+" "+ds.get(i).getCondtions().get(j).getHour()+":"+ds.get(i).getCondtions().get(j).getMin()+" ";
								break;
							}
						}
						// A DS state of 0 counts as enabled.
						ll.addView(timer_list(ds.get(i).getId(),time, ds.get(i).getName(), ds.get(i).getParam1(), ds.get(i).getState() == 0));
					}
				}
				@Override
				public void onFailed(Exception e) {
					MyView.showAlertView(getActivity(), e.getMessage());
				}
			});
		}
	};
	TextView message;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.timer_view_new, null);
		handler = new Handler();
		ll = (LinearLayout) view.findViewById(R.id.ll);
		message = (TextView) view.findViewById(R.id.message);
		addBt = (Button) view.findViewById(R.id.add);
		addBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),TimerAddActivity.class));
			}
		});
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
        // Runs every time the fragment starts, so coming back from TimerAddActivity reloads the
        // list.
        new Thread(thread).start();
	}
	
	/**
	 * One progress dialog shared by all rows; a new toggle closes the previous one before opening
	 * its own.
	 */
	AlertDialog tip;
	/**
	 * Builds one row. DsId, enable, tmp and items are final because the click listeners capture
	 * them.
	 */
	private View timer_list(final int DsId,String time,String name,String insName,final boolean enable){
		final View tmp = View.inflate(getActivity(), R.layout.timer_list, null); 
		((TextView)tmp.findViewById(R.id.textView1)).setText(time);
		((TextView)tmp.findViewById(R.id.textView2)).setText(name);
		final String[] items = {"名称:"+name,"时间:"+time,"触发命令:"+insName};
		final RelativeLayout rlEnableText = (RelativeLayout) tmp.findViewById(R.id.enableText);
		// Enabled rows get time_bt_press and disabled rows get time_bt.
		if(enable){
			((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt_press);
		}else{
			((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt);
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
		// The click target is the enableText area, while the background that shows the state
		// belongs to the enable area.
		rlEnableText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tip!= null && tip.isShowing()){
					tip.dismiss();
				}
				tip = MyView.showTipView(getActivity(), "正在更改定时状态...");
				final CMD cmd = new CMD();
				cmd.request.put("id", String.valueOf(DsId));
				// The current state is sent, "1" for enabled and "0" for disabled, not a computed
				// new state.
				cmd.request.put("enable", enable? "1":"0");
				cmd.url = "stopDS";
				TcpSocket.NewInstans().send(cmd, getActivity(),handler, new OnCmdRequestListener() {
					@Override
					public void onSuccess(CMD c) {
						if(enable){
							((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt_press);
						}else{
							((RelativeLayout) tmp.findViewById(R.id.enable)).setBackgroundResource(R.drawable.time_bt);
						}
						// Reloads the whole list, so every row is rebuilt from the server's reply.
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
