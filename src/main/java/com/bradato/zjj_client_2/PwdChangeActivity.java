/*
 * Lets the user change the login password by checking three input fields on the UI thread and then
 * sending a "changePwd" command with the current and new password from a background thread. The
 * reply is posted back through the activity's Handler and shown in a custom dialog. If the reply
 * type is 0, tapping OK deletes the saved "pwd" preference, schedules MainActivity to start, and
 * ends the process. The activity adds itself to ActivityList in onCreate and removes itself in
 * onDestroy.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.CMD;

public class PwdChangeActivity extends Activity {
	EditText editText1,editText2,editText3;
	Button button,backButton;
	/**
	 * Holds the "changing password" tip dialog so it can be closed before a new one opens and
	 * again when the reply arrives.
	 */
	AlertDialog alertDialog;
	/**
	 * Created on the main thread in onCreate, so work posted to it from the sender thread runs on
	 * the UI thread.
	 */
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd);
		ActivityList.activities.add(this);
		handler = new Handler();
		editText1 = (EditText)findViewById(R.id.editText1);
		editText2 = (EditText)findViewById(R.id.editText2);
		editText3 = (EditText)findViewById(R.id.editText3);
		//返回按钮事件
		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//修改密码事件
		button = (Button)findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current password is checked without trimming, so a value of only spaces
				// passes here but is sent trimmed to an empty string.
				if(editText1.getText().toString().length()<1)
				{
					MyView.showAlertView(PwdChangeActivity.this, "请填写当前密码");
					return;
				}
				if(editText2.getText().toString()==null||editText2.getText().toString().trim().length()<1)
				{
					MyView.showAlertView(PwdChangeActivity.this, "请填写新密码");
					return;
				}
				if(editText3.getText().toString()==null||editText3.getText().toString().trim().length()<1)
				{
					MyView.showAlertView(PwdChangeActivity.this, "请再次输入新密码");
					return;
				}
				// Both values are trimmed before comparing, so "abc " and "abc" count as equal.
				if(!editText2.getText().toString().trim().equals(editText3.getText().toString().trim()))
				{
					MyView.showAlertView(PwdChangeActivity.this, "新密码两次输入不一致");
					return;
				}else
				{
				// Closing an open tip first keeps repeated taps from stacking dialogs.
				if (alertDialog!=null&&alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog = MyView.showTipView(PwdChangeActivity.this, "修改密码中");
				// The socket call runs off the main thread, and all UI updates from it go through
				// handler.post.
				new Thread()
				{

					@Override
					public void run() {
						CMD cmd = new CMD();
						cmd.url = "changePwd";
						// pwd1 carries the current password and pwd2 the new one; the confirmation
						// field is only used for the local check.
						cmd.request.put("pwd1", editText1.getText().toString().trim());
						cmd.request.put("pwd2", editText2.getText().toString().trim());
						cmd= TcpSocket.NewInstans().send(cmd, PwdChangeActivity.this, handler);
						// The reply is copied into finals so the posted Runnable and the OK
						// listener can read it after cmd is gone.
						// No reply (null) within the timeout counts as a failure.
						final String resposne = cmd == null ? "对不起,网络异常,请稍候再试" : cmd.response;
						final int  type = cmd == null ? 1 : cmd.type;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (alertDialog!=null&&alertDialog.isShowing()) {
			 						alertDialog.dismiss();
			 					}
 								try {
 									 // Builds a bare dialog, shows it, and then swaps in the
 									 // alertdialog layout, where the OK button and message view
 									 // are looked up.
 									 final AlertDialog dlg = new AlertDialog.Builder(PwdChangeActivity.this).create();  
 									  dlg.show();  
 									  // The dialog can only be closed with OK, because OK drives
 									  // the restart path.
 									  dlg.setCanceledOnTouchOutside(false);
 									  Window window = dlg.getWindow();  
 									  window.setContentView(R.layout.alertdialog);
 									  Button ok = (Button)window.findViewById(R.id.ok);
 									  ok.setOnClickListener(new android.view.View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dlg.dismiss();
												// Only type 0 restarts the app; any other type just
												// closes the dialog.
												if( type== 0)
												{
													try {
														MainActivity.preferences.edit().remove("pwd").commit();
														Intent intentTemp = new Intent();
														intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intentTemp.setClass(getApplicationContext(),MainActivity.class);
														PendingIntent intent2 = PendingIntent.getActivity(PwdChangeActivity.this, 0, intentTemp, intentTemp.getFlags());
														AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
														// The alarm is set for the current time, so it fires
														// right away and starts MainActivity again after
														// System.exit ends this process.
														mgr.set(AlarmManager.RTC, System.currentTimeMillis(), intent2 );
														System.exit(0);
													} catch (Exception e) {
														e.printStackTrace();
													}
												
												}
											}									}); 
 									  TextView txt = (TextView)window.findViewById(R.id.textView1);
 									  txt.setText(resposne);
 								} catch (Exception e) {
 									e.printStackTrace();
 								}
							}
						});
					}
					
				}.start();
			}
		}
	});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
}
