/*
 * Shows the app version, the vendor name and the vendor logo, and closes on the back button. The
 * version comes from the package manager through getAppVersionName. The vendor name and image file
 * name are read from MainActivity.preferences, a static shared with other screens. The logo file
 * is looked up in external storage under "znjj/<cdkey>/" and scaled to 80x80, with the bundled
 * vendor drawable as the fallback. Any exception in the vendor block is swallowed, leaving the
 * layout's default text and image.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutInfoActivity extends Activity {
	Button backButton;
	TextView vendorText;
	TextView site;
	TextView versionName;//版本名称
	ImageView vendorImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutinfo);	
		
		site=(TextView) this.findViewById(R.id.site);
		vendorText=(TextView) this.findViewById(R.id.vendorText);
		versionName=(TextView) this.findViewById(R.id.versionName);
		vendorImage=(ImageView) this.findViewById(R.id.vendorImage);
		
		versionName.setText(getAppVersionName(this));
		
		try
		{
			
	        	String vendorName=MainActivity.preferences.getString("vendorName", "");
	        	String vendorImageUrl=MainActivity.preferences.getString("vendorImageUrl", "");
	        	    			
	        	// An empty or null name leaves the layout's own vendor text in place.
	        	if(vendorName!=null&&!"".equals(vendorName))
	        		vendorText.setText(vendorName);
	        	
	        	if(vendorImageUrl!=null&&!"".equals(vendorImageUrl))
	        	{
	        		Bitmap tmpBitmap;
	        		try{
		        		 // decodeFile returns null for a missing or unreadable file, and scaling a
		        		 // null bitmap throws. The catch therefore covers both cases by falling
		        		 // back to the bundled drawable at the same 80x80 size.
		        		 tmpBitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+"znjj"+"/"+MainActivity.preferences.getString("cdkey", "")+"/"+vendorImageUrl);
		        		 tmpBitmap=Bitmap.createScaledBitmap(tmpBitmap, 80, 80, true);
	        		}
	        		catch(Exception e)
	        		{
	        			tmpBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.vendor);
		        		tmpBitmap=Bitmap.createScaledBitmap(tmpBitmap, 80, 80, true);

	        		}
	        		vendorImage.setImageBitmap(tmpBitmap);
	        	}
	        	
			
		}catch(Exception e)
		{
			
		}
		
		
		backButton=(Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
		});
	}
	
	/** 
	*  获取程序版本名称
	*/ 
	public static String getAppVersionName(Context context) { 
	 // Result examples: a versionName of "1.2" gives "V1.2". An empty or null versionName returns
	 // "" with no prefix. If the package lookup throws, versionName stays "" and the method
	 // returns "V".
	 String versionName = ""; 
	 try { 
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
		      //版本名
	         versionName = pi.versionName;
	         if(versionName == null || versionName.length() <= 0) return "";
	 } catch (Exception e) { 
	        Log.e("VersionInfo", "Exception", e); 
	 	} 
	 return "V" + versionName; 
	} 
}
