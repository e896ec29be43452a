/*
 * Background service that polls the server for alarm counts at three levels and raises a
 * notification when any count rises. onCreate starts an AlarmCount2 thread. Each cycle sends
 * "getAlertLevelNum", broadcasts the raw answer with action "android.intent.action.MY_RECEIVER",
 * and compares it with the previous answer in tmpResult. On a rise it hands the answer to handler,
 * which builds the notification on the main thread. The thread then waits five hours in one-second
 * steps. onDestroy sets the volatile stopped flag, which ends both the wait and the poll loop.
 */
package com.bradato.zjj_client_2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.CMD;

public class AlarmCountService extends Service {
	/**
	 * Static, set in onCreate and used by handler to post the notification.
	 */
	static NotificationManager nm;
	/**
	 * 60*60*5*1000 = 18,000,000 ms, which is five hours. The wait loop counts it down to zero, so
	 * each cycle resets it.
	 */
	static int time = 60 * 60 * 5 * 1000;
	/**
	 * Answers have the form "a/b/c": index 0 is the third-level count, index 1 the second-level
	 * count and index 2 the first-level count. Starting from "0/0/0" means any alarms already open
	 * at the first poll count as a rise and are notified.
	 */
	String tmpResult = "0/0/0";
	/**
	 * Set by the comparison when a count grows and cleared at the end of every cycle. Only the
	 * poll thread touches it.
	 */
	boolean flag = false;
	/** Set in onDestroy; the poll thread then ends. */
	volatile boolean stopped = false;
	
	/**
	 * 启动后台线程，定时查询各级报警数量
	 */
	@Override
	public void onCreate() {
		System.out.println("AlarmCountService.onCreate");
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The thread object is not kept; it stops only through the stopped flag.
		Thread thread=new Thread(new AlarmCount2());
		thread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	/**
	 * Created while the service is being constructed on the main thread, so handleMessage runs
	 * there and can post notifications.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result2 = data.getString("alarmcount");/* msg利用Bundle传递数据 */

			// 创建通知对象
			Notification n = new Notification(R.drawable.red, getResources()
					.getString(R.string.app_name) + "有新报警",
					System.currentTimeMillis());

			// 点击后自动删除通知
			n.flags = Notification.FLAG_AUTO_CANCEL;
			//让通知有声音提示
			n.defaults = Notification.DEFAULT_ALL;
			// 具体点入通知要做的操作描述
			Intent i = new Intent(AlarmCountService.this, MenuActivity.class);
			i.putExtra("alarm", "alarm");
			// 设置启动模式
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
			// its extras. Notifying with the same tag and id then replaces the earlier alarm
			// notification instead of adding another.
			PendingIntent contentIntent = PendingIntent.getActivity(
					AlarmCountService.this, R.string.app_name, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Builds the text from highest to lowest level and inserts ", " only after an earlier
			// part. Example: "2/0/1" gives "1条一级报警, 2条三级报警".
			String alarmInfo = "";
			if(Integer.parseInt(result2.split("/")[2]) > 0)
				alarmInfo += result2.split("/")[2] + "条一级报警";
			if(Integer.parseInt(result2.split("/")[1]) > 0){
				if(Integer.parseInt(result2.split("/")[2]) > 0)
					alarmInfo += ", ";
				alarmInfo += result2.split("/")[1] + "条二级报警";
			}
				
			if(Integer.parseInt(result2.split("/")[0]) > 0){
				if(Integer.parseInt(result2.split("/")[2]) > 0 || Integer.parseInt(result2.split("/")[1]) > 0)
					alarmInfo += ", ";
				alarmInfo += result2.split("/")[0] + "条三级报警";
			}
				
			// 设置显示具体消息
			n.setLatestEventInfo(AlarmCountService.this, "蓝湾智能家居新报警",
					alarmInfo, contentIntent);
			// 通过NotificationManager发送通知消息
			nm.notify("alarmcount", R.string.app_name, n);
		}
	};

	class AlarmCount2 implements Runnable
	{

		@Override
		public void run() {
			while(!stopped)
			{
				// Reset here because the previous cycle's wait loop left time at zero or below.
				time = 60 * 60 * 5 * 1000;
				System.out.println("服务在运行AlarmCountService");
				// If the request throws, result stays the previous answer, so a failed poll
				// changes nothing and the next real counts are compared against the last ones.
				String result = tmpResult;
				try {
					CMD cmd = new CMD();
					cmd.url = "getAlertLevelNum";
					// The broadcast below is sent only when this call returns without throwing.
					result = TcpSocket.NewInstans().send_no_alert(cmd).response;
	                //创建一个广播消息，作为刷新数据后通知Activity的载体
	                Intent intent=new Intent();
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction("android.intent.action.MY_RECEIVER");
	                 intent.putExtra("alarmcount",result);
	            //发送广播  
	                 AlarmCountService.this.sendBroadcast(intent);
				} catch (Exception e) {
					System.out.println("报错了");
				}
				System.out.println("result=" + result);
				// Example: tmpResult "0/1/0" and result "0/2/0" give intLevel2 = 1, so flag is
				// set. Falling counts give no positive difference and no notification. An answer
				// with fewer than three parts or non-numeric parts lands in the catch and is not
				// notified.
				if(!tmpResult.equals(result)){
					try{
						// 任一级别报警数量增加时提示
						int intLevel3 = Integer.parseInt(result.split("/")[2]) - Integer.parseInt(tmpResult.split("/")[2]);
						int intLevel2 = Integer.parseInt(result.split("/")[1]) - Integer.parseInt(tmpResult.split("/")[1]);
						int intLevel1 = Integer.parseInt(result.split("/")[0]) - Integer.parseInt(tmpResult.split("/")[0]);
						if(intLevel3 > 0 || intLevel2 > 0 || intLevel1 > 0)
							flag = true;
					}catch(Exception e){
						
						flag = false;
					}
				}
				// The baseline moves to this answer even when it could not be parsed, so the next
				// cycle compares against it.
				tmpResult = result;
				if(flag == true && !result.equals("0/0")){
					// Passes the raw answer to the main thread under "alarmcount", the key
					// handleMessage reads.
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("alarmcount", result);
					msg.setData(data);
					handler.sendMessage(msg);				
				}
				flag = false;
				
				// Sleeps in 1 s steps. An interrupt skips that step's decrement, so the wait ends
				// only after the full time has counted down or the service is destroyed.
				while(time > 0 && !stopped){
					try{
						Thread.sleep(1000);
						time -= 1000;
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					
				}				
			}			
		}
		
	}

}
