/*
 * Shows a two-tab settings screen where the user sets saved-login and auto-login checkboxes and
 * submits a password change. onCreate loads both checkbox states from the private preferences file
 * "0" and wires the tab, upload, about and confirm controls. setLeft and setRight swap which tab's
 * layout and scroll view are visible. saveConfig validates the three password fields on the UI
 * thread. A background thread then writes the checkbox states, sends a changePwd command through
 * TcpSocket and posts the outcome back through handler. The posted code shares alertDialog with
 * the caller so it can dismiss the progress tip when the reply arrives.
 */
package com.bradato.zjj_client_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.CMD;

public class SetActivity extends Activity{
	Button btnAbout;
	Button btnok;
	Button btnUpload;
	CheckBox chAutoLog;
	CheckBox chSaveUser;
	ScrollView svSet;
	ScrollView svService;
	EditText editText1;
	EditText editText2;
	EditText editText3;
	TextView tvSetLeft;
	TextView tvSetRight;
	RelativeLayout rlSetting;
	RelativeLayout rlService;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the worker thread in
	 * saveConfig run on the UI thread.
	 */
	Handler handler;
	/**
	 * Holds the progress tip for the current password change, so a second submit or the reply can
	 * dismiss it.
	 */
	AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		// Added here and removed in onDestroy, so the shared list holds this screen only while it
		// exists.
		ActivityList.activities.add(this);
		handler=new Handler();
		svSet=(ScrollView) findViewById(R.id.scrollView1);
		svService=(ScrollView) findViewById(R.id.svService);
		rlSetting=(RelativeLayout) findViewById(R.id.rlSetting);
		rlService=(RelativeLayout) findViewById(R.id.rlService);
		chSaveUser=(CheckBox) findViewById(R.id.chSaveUser);
		chAutoLog=(CheckBox) findViewById(R.id.chAutoLogIn);
		// Both flags default to false when their keys have never been written; in this screen only
		// saveConfig writes them.
		chAutoLog.setChecked(getSharedPreferences("0", MODE_PRIVATE).getBoolean("isAutoLog", false));
		chSaveUser.setChecked(getSharedPreferences("0", MODE_PRIVATE).getBoolean("isSave", false));
		editText1=(EditText) findViewById(R.id.editText1);
		editText2=(EditText) findViewById(R.id.editText2);
		editText3=(EditText) findViewById(R.id.editText3);
		tvSetLeft=(TextView) findViewById(R.id.tvSetLeft);
		tvSetRight=(TextView) findViewById(R.id.tvSetRight);
		
		tvSetLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLeft();
			}
		});
		tvSetRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRight();
			}
		});
		
		btnUpload=(Button) findViewById(R.id.btnupload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(SetActivity.this, Mp3UploadActivity.class);
				startActivity(intent);
			}
		});
		
		btnAbout=(Button) findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AboutDialog(SetActivity.this).show();
			}
		});
		
		
		btnok=(Button) findViewById(R.id.button1);
		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});


	}
	/**
	 * The checks run in order and only the first failing one shows an alert: each of the three
	 * fields must be non-empty, then the new password and its confirmation must match exactly. The
	 * checkbox states are saved only after every check passes, inside the worker thread.
	 */
	void saveConfig()
	{
		if(editText1.getText().toString().length()<1)
		{
			MyView.showAlertView(this, "请填写原始密码");
		}
		else if(editText2.getText().toString().length()<1){
			MyView.showAlertView(this, "请填写新密码");
		}
		else if(editText3.getText().toString().length()<1){
			MyView.showAlertView(this, "请再次输入密码");
		}
		else if(!editText2.getText().toString().equals(editText3.getText().toString()))
		{
			MyView.showAlertView(this, "两次密码输入不一致");
		}
		else {
			// Dismisses a tip still showing from an earlier submit before the reference is
			// replaced, so that dialog can still be closed.
			if((alertDialog!=null)&&alertDialog.isShowing()){			
				alertDialog.dismiss();
			}
			alertDialog=MyView.showTipView(this, "修改密码中");
			new Thread(){
				public void run() {
					try {
						// commit writes synchronously, which blocks only this worker thread, not
						// the UI.
						getSharedPreferences("0", MODE_PRIVATE).edit().putBoolean("isSave", chSaveUser.isChecked()).commit();
						getSharedPreferences("0", MODE_PRIVATE).edit().putBoolean("isAutoLog", chAutoLog.isChecked()).commit();
						CMD cmd=new CMD();
						cmd.url="changePwd";
						// Only pwd1 and pwd2 are sent, both trimmed; the confirmation field is not
						// sent, and the equality check above compared the untrimmed text.
						cmd.request.put("pwd1", editText1.getText().toString().trim());
						cmd.request.put("pwd2", editText2.getText().toString().trim());
						// Waits on this thread for the server reply; the response text is then
						// shown unchanged in the alert.
						final String resposne=TcpSocket.NewInstans().send(cmd, SetActivity.this, handler).response;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A closed screen has no window left to show a dialog in.
								if(isFinishing())return;
								if((alertDialog!=null)&&alertDialog.isShowing()){			
									alertDialog.dismiss();
								}
								MyView.showAlertView(SetActivity.this, resposne);		
							}
						});
						
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(isFinishing())return;
								if((alertDialog!=null)&&alertDialog.isShowing()){			
									alertDialog.dismiss();
								}
								MyView.showAlertView(SetActivity.this, "对不起,网络异常,请稍候再试");			
							}
						});
					}
				};
			}.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
	
	/**
	 * setLeft and setRight mirror each other: each tags one tab "sel" and the other "unsel", shows
	 * its own layout and scroll view, hides the other pair, and puts the selected drawable and
	 * white text on the chosen tab. Neither runs in onCreate, so the starting tab comes from the
	 * layout.
	 */
	@SuppressLint("ResourceAsColor") void setLeft()
	{
		tvSetLeft.setTag("sel");
		tvSetRight.setTag("unsel");
		rlSetting.setVisibility(View.VISIBLE);
		rlService.setVisibility(View.GONE);
		svSet.setVisibility(View.VISIBLE);
		svService.setVisibility(View.GONE);
		tvSetLeft.setBackgroundResource(R.drawable.mtabsel);
		tvSetLeft.setTextColor(getResources().getColor(R.color.white));
		tvSetRight.setBackgroundResource(R.drawable.mtabunsel);
		tvSetRight.setTextColor(getResources().getColor(R.color.black));
	}
	@SuppressLint("ResourceAsColor") void setRight()
	{
		tvSetLeft.setTag("unsel");
		tvSetRight.setTag("sel");
		rlSetting.setVisibility(View.GONE);
		rlService.setVisibility(View.VISIBLE);
		svSet.setVisibility(View.GONE);
		svService.setVisibility(View.VISIBLE);
		tvSetLeft.setBackgroundResource(R.drawable.mtabunsel);
		tvSetLeft.setTextColor(getResources().getColor(R.color.black));
		tvSetRight.setBackgroundResource(R.drawable.mtabsel);
		tvSetRight.setTextColor(getResources().getColor(R.color.white));
	}
}
