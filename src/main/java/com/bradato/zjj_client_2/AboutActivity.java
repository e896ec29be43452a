/*
 * Settings screen with two checkbox rows that flip the "isAutoLog" and "isSave" booleans in the
 * private preferences file "0", plus a row that opens AboutDialog and a back button that closes
 * the screen. On create, each check image is set from its stored flag. Each click reads the flag
 * again from preferences rather than from a field, writes the opposite value and swaps the image,
 * so the image follows what is stored.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AboutActivity extends Activity {
	RelativeLayout rlAbout;
	RelativeLayout rlAutoLog;
	RelativeLayout rlSaveUser;
	Button btnback;
	ImageView ivAutoLog;
	ImageView ivSaveUser;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about2);
		ivAutoLog=(ImageView)findViewById(R.id.ivright);
		ivSaveUser=(ImageView)findViewById(R.id.ivsaveright);
		btnback=(Button)findViewById(R.id.back);
		rlAutoLog=(RelativeLayout)findViewById(R.id.rlUnitTop);
		rlSaveUser=(RelativeLayout)findViewById(R.id.rlUnitBottom);
		rlAbout=(RelativeLayout)findViewById(R.id.rlAbout);
		
        // A missing key reads as false, so both boxes show unchecked until the user turns them on.
        if(getSharedPreferences("0", Context.MODE_PRIVATE).getBoolean("isAutoLog", false))
            ivAutoLog.setImageResource(R.drawable.checksel);
        else
            ivAutoLog.setImageResource(R.drawable.chunsel);
        if(getSharedPreferences("0", Context.MODE_PRIVATE).getBoolean("isSave", false))
        	ivSaveUser.setImageResource(R.drawable.checksel);
        else
        	ivSaveUser.setImageResource(R.drawable.chunsel);
		
		rlAutoLog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Toggle step: an unset or false flag becomes true and a true flag becomes false.
		        // commit() writes synchronously before the click handler returns.
		        if(!getSharedPreferences("0", Context.MODE_PRIVATE).getBoolean("isAutoLog", false))
		        {
		            ivAutoLog.setImageResource(R.drawable.checksel);
		            getSharedPreferences("0", Context.MODE_PRIVATE).edit().putBoolean("isAutoLog", true).commit();
		        }
		        else
		        {
		            ivAutoLog.setImageResource(R.drawable.chunsel);
		            getSharedPreferences("0", Context.MODE_PRIVATE).edit().putBoolean("isAutoLog", false).commit();
		        }
			}
		});
		rlSaveUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Same toggle as the auto-login row, applied to the "isSave" key.
		        if(!getSharedPreferences("0", Context.MODE_PRIVATE).getBoolean("isSave", false))
		        {
		            ivSaveUser.setImageResource(R.drawable.checksel);
		            getSharedPreferences("0", Context.MODE_PRIVATE).edit().putBoolean("isSave", true).commit();
		        }
		        else
		        {
		            ivSaveUser.setImageResource(R.drawable.chunsel);
		            getSharedPreferences("0", Context.MODE_PRIVATE).edit().putBoolean("isSave", false).commit();
		        }
			}
		});
		rlAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			        // A new dialog is built on each tap, with this activity as its context.
			        new AboutDialog(AboutActivity.this).show(); 
			}
		});
		btnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	

}
