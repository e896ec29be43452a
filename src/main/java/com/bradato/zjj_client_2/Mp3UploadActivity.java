/*
 * Lists the MP3 files found on external storage and sends a chosen one to a device. A scan starts
 * at the storage root and spawns one SearchMp3Thread per directory; each thread collects matching
 * files and posts AddToMp3List tasks to the UI handler, which add one row per file. Tapping a row
 * copies the file into a fresh folder, serves it over a NanoHTTPD server on a random port, and
 * sends an uploadMp3 command over TcpSocket. The server and copy are removed once the reply
 * arrives, and the handler shows the result.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.znjj_client.utils.NanoHTTPD;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.CMD;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class Mp3UploadActivity extends Activity{



	LinearLayout mp3_list;
	Handler handler;
	ProgressBar bar;
	AlertDialog alertDialog;
	SharedPreferences preferences;
	Button back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3_upload);
		handler=new Handler();
		mp3_list=(LinearLayout) findViewById(R.id.mp3_list);
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// The scan runs off the UI thread; handler was created above on the main thread, so
		// everything the threads post runs there.
		new	SearchMp3Thread(Environment.getExternalStorageDirectory()).start();
	}
	/**
	 * This is set in onDestroy, so all scan threads stop once the activity is gone; a pause leaves
	 * the scan running.
	 */
	boolean isfinsh=false;
	@Override
	protected void onDestroy() {
		isfinsh=true;
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread and appends one row for its file; the click handler reads the mp3
	 * field captured at construction.
	 */
	class AddToMp3List implements Runnable{

		File mp3;
		String id="1";
		public AddToMp3List(File mp3){
			this.mp3=mp3;
		}
		FileInputStream stream;
		byte[] bs;
		@Override
		public void run() {
			mp3_list.addView(MyView.getMp3ListView(getApplicationContext(), mp3, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// In wlan mode the upload is refused with an alert and no thread is started.
					if (TcpSocket.isWlan) {
						MyView.showAlertView(Mp3UploadActivity.this, "对不起,您当前处于外网模式,无法上传");
					} else {
						alertDialog=MyView.showTipView(Mp3UploadActivity.this,"文件上传中,时间较长,请勿关闭");

						new Thread(){
							public void run() {
								try {
									// nextInt(10000) gives 0 to 9999, so the port lies in 40000 to
									// 49999; a draw of 1234 gives port 41234.
									int port = 40000 + new Random().nextInt(10000);
									// Copy to a temporary file in its own folder, served over HTTP for the device to fetch
									File dir = new File(Environment.getExternalStorageDirectory(), UUID.randomUUID().toString());
									dir.mkdirs();
									File to = new File(dir, UUID.randomUUID() + ".mp3");
									FileUtils.copyFile(mp3, to);
									NanoHTTPD httpd = new NanoHTTPD(port, dir);
									CMD cmd = new CMD();
									cmd.url = "uploadMp3";
									cmd.request.put("name", mp3.getName());
									// The url carries only the port and file name, no host, e.g.
									// ":41234/<uuid>.mp3" for the copy served from dir.
									cmd.request.put("url", ":" + port + "/" + to.getName());
									// send_no_timeout blocks this worker thread until the device
									// answers, so the server keeps serving the copy for the whole
									// transfer.
									cmd = TcpSocket.NewInstans().send_no_timeout(cmd, Mp3UploadActivity.this, handler);
									// The server stops before the copy is deleted, and the file
									// goes before its folder because File.delete removes only
									// empty directories.
									httpd.stop();
									to.delete();
									dir.delete();
									// A reply type of 0 counts as success; any other type is
									// thrown so it shares the failure path below, which also
									// catches copy, server and socket errors.
									if (cmd.type == 0) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													alertDialog.dismiss();
													MyView.showAlertView(Mp3UploadActivity.this, "文件已上传");
												} catch (Exception e) {
												}
											}
										});
									} else
										throw new Exception();
								} catch (Exception e) {
									e.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											try {
												alertDialog.dismiss();
												MyView.showAlertView(Mp3UploadActivity.this, "文件上传失败,请稍候重试");
											} catch (Exception e) {
											}
										}
									});
								}
							}; }.start(); 
					}
				}
			}));
		}
	}

	/**
	 * Each instance scans one directory; subdirectories get their own thread, so the number of
	 * threads grows with the number of folders.
	 */
	class SearchMp3Thread extends Thread{
		File file;
		public SearchMp3Thread(File file){
			this.file=file;
		}
		public void run() {
			try {
				getMp3(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		void getMp3(File file){
			ArrayList<File> tmps=new ArrayList<File>();
			// A missing path or a plain file yields nothing, and listFiles returns null when the
			// directory cannot be read.
			if (file.exists()&&file.isDirectory()) {
				File []chril=file.listFiles();
				if(chril!=null){
					for (int i = 0; i < chril.length; i++) {
						// The flag is checked per entry, so a scan already past its loop still
						// posts the rows it collected.
						if(isfinsh)return;
						// A name matches when its lower-case form ends in mp3 and is longer than
						// three characters: "Song.MP3" has length 8 and lastIndexOf 5, equal to
						// 8-3, so it matches; "mp3" alone fails the length check, and a name
						// without a dot before mp3 still matches.
						if(chril[i].isDirectory())
							new SearchMp3Thread(chril[i]).start();
						else if(chril[i].getName().toLowerCase(Locale.US).lastIndexOf("mp3")==chril[i].getName().toLowerCase(Locale.US).length()-"mp3".length()
								&&(chril[i].getName().length()>"mp3".length())
								
								){
							
							tmps.add(chril[i]);
						}
					}
					
					// Rows are posted only after the whole directory is read, one task per file,
					// in listFiles order.
					for (int i = 0; i < tmps.size(); i++) 
						handler.post(new AddToMp3List(tmps.get(i)));
					
				}
			}
		}


	}
}
