/*
 * Activity that shows one alarm record and lets the user confirm it. onCreate registers the screen
 * in ActivityList, reads "eventid" and starts AlarmDetailsData on a background thread. That
 * runnable sends "getAlertDetails2", parses the JSON into eventRecord, and posts the field filling
 * to the main thread through handler. The confirm button starts a thread that sends
 * "SureEventRecord2" with MenuActivity.userName and then reruns AlarmDetailsData on that same
 * thread, so the screen is refreshed after confirming. onDestroy removes the screen from
 * ActivityList.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.EventRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmDetails2 extends Activity {
	int eventid;
	Handler handler;
	EventRecord eventRecord;
	TextView tvAlarmName;
	TextView tvBeginTime;
	TextView tvEndTime;
	TextView tvConfirmTime;
	TextView tvArea;
	TextView tvConfirmName;
	TextView tvBeginEvent;
	TextView tvEndEvent;
	TextView tvCmd;
	TextView tvResoan;
	Button btnConfirm;
	Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmdetailsnew);
		ActivityList.activities.add(this);
		handler=new Handler();
		// Defaults to -1 when the intent has no extra, and is then sent as "-1".
		eventid = getIntent().getIntExtra("eventid", -1);
		// Starting before the views are found still works: the view updates are posted to the
		// main-thread handler, so they cannot run until onCreate has returned.
		Thread threadDetails = new Thread(new AlarmDetailsData());
		threadDetails.start();
		tvAlarmName=(TextView)findViewById(R.id.tvName);
		tvBeginTime=(TextView)findViewById(R.id.tvBeginTime2);
		tvEndTime=(TextView)findViewById(R.id.tvEndTimeTime2);
		tvConfirmTime=(TextView)findViewById(R.id.tvEndConfirmTime2);
		tvArea=(TextView)findViewById(R.id.tvArea2);
		tvConfirmName=(TextView)findViewById(R.id.tvUserName2);
		tvBeginEvent=(TextView)findViewById(R.id.tvBeginEvent2);
		tvEndEvent=(TextView)findViewById(R.id.tvEndEvent2);
		tvCmd=(TextView)findViewById(R.id.tvCmd2);
		tvResoan=(TextView)findViewById(R.id.tvResoan2);
		btnConfirm=(Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new BtnConfirm_Click());
		backButton=(Button)findViewById(R.id.deviceback);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlarmDetails2.this.finish();
			}
		});
	}
		
		class BtnConfirm_Click implements OnClickListener
		{
			@Override
			public void onClick(View v) {
				try {
					// The confirm request goes on its own thread, which fetches the details again
					// once the confirmation has been answered.
					handler.post(new Runnable(){
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CMD cmd=new CMD();
									cmd.url="SureEventRecord2";
									cmd.request.put("id", String.valueOf(eventid));
									cmd.request.put("confirmuser", MenuActivity.userName);
									// The confirm reply is not inspected; the refresh below starts
									// only after this call returns.
									TcpSocket.NewInstans().send(cmd,AlarmDetails2.this,handler);
									//获取报警详情
									new AlarmDetailsData().run();
								}
							}).start();	
						}
						
					});
				

					
				} catch (Exception e) {
					
				}
				

			}
		}
		
		class AlarmDetailsData implements Runnable
		{

			@Override
			public void run() {
				CMD cmd = new CMD();
				cmd.url = "getAlertDetails2";
				cmd.request.put("id", String.valueOf(eventid));
				cmd = TcpSocket
						.NewInstans()
						.send(cmd, AlarmDetails2.this,
								handler);
				try{
					// If the response is not valid JSON, Gson throws, the outer catch swallows it,
					// and the screen keeps its previous content.
					eventRecord = new Gson().fromJson(cmd.response,
							new TypeToken<EventRecord>() {
							}.getType());
					handler.post(new Runnable(){
						@Override
						public void run() {
							System.out.println("eventRecord.getEventId()="+eventRecord.getEventId());
							// eventId is a "|"-separated record. Index 0 is the level (1 提示, 2 警告,
							// 3 报警, any other value blank), 1 the area, 2 the begin event, 3 the
							// command, 4 the end event ("000" shown empty) and 5 the reasons
							// joined by "*". Example: "3|Hall|Smoke|Off|000|a*b" shows level 报警, a
							// blank end event and the reasons "a" and "b" on separate lines.
							String[] infos = eventRecord.getEventId().split("\\|");
							System.out.println("infos[0]="+infos[0]+";infossize="+infos.length);
							String level = "";
							switch (Integer.parseInt(infos[0])) {
							case 1:
								level = "提示";
								
								break;
							case 2:
								level = "警告";
								break;
							case 3:
								level = "报警";
								break;
							default:
								break;
							}
							tvAlarmName.setText("报警名称:"+eventRecord.getName()+"("+level+")");
							// Times arrive as millisecond epoch strings and are formatted in the
							// device's default time zone.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
							tvBeginTime.setText(sdf.format(new Date(Long.parseLong(eventRecord.getBeginTime()))));
							try
							{
								// An end time that is missing or not a number shows blank rather
								// than failing the whole update.
								tvEndTime.setText(sdf.format(new Date(Long.parseLong(eventRecord.getEndTime()))));		
							}
							catch(Exception e)
							{
								tvEndTime.setText("");	
							}
							try
							{
								// The literal string "null" means no confirmation yet. A real null
								// throws into the catch, which also shows blank.
								if(eventRecord.getConfirmTime().equals("null"))
									tvConfirmTime.setText("");
									
								else
									tvConfirmTime.setText(sdf.format(new Date(Long.parseLong(eventRecord.getConfirmTime()))));			

							}
							catch(Exception e)
							{
								tvConfirmTime.setText("");	
							}
							
							tvArea.setText(infos[1]);
							try
							{
								// When a confirm user is present, the name is shown and the button
								// hidden. An empty or "null" user shows the button; a missing one
								// takes the catch, which also clears the name.
								if(eventRecord.getConfirmUser().length()==0||eventRecord.getConfirmUser().equals("null"))
									btnConfirm.setVisibility(View.VISIBLE);
								else
								{
									tvConfirmName.setText(eventRecord.getConfirmUser());
									btnConfirm.setVisibility(View.GONE);
								}
							}
							catch(Exception e)
							{
								tvConfirmName.setText("");	
								btnConfirm.setVisibility(View.VISIBLE);
							}
							tvBeginEvent.setText(infos[2]);
							System.out.println(infos[4]);
							if(infos[4].equals("000"))
								tvEndEvent.setText("");
							else
								tvEndEvent.setText(infos[4]);
							tvCmd.setText(infos[3]);
							String[] resoan = infos[5].split("\\*");
							System.out.println("resoan"+resoan.length);
							// 每条原因占一行
							StringBuilder reasons = new StringBuilder();
							// Every reason, including the last, is followed by CRLF, so the text
							// ends with a line break.
							for (int i = 0; i < resoan.length; i++) {
								reasons.append(resoan[i]).append("\r\n");
							}
							tvResoan.setText(reasons.toString());
						}
					});
				
					} catch (Exception e) {	
				}
			}
			
		}
		
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate, so a closed screen does not stay in ActivityList.
		ActivityList.activities.remove(this);
	}

		
}
