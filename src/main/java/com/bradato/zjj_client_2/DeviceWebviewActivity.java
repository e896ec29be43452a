/*
 * Shows a locally stored HTML control page for one device in a WebView and relays the page's
 * commands to the server through TcpSocket. onCreate reads the area and device lists from
 * MenuActivity statics, finds the device given by the "select_device" extra and loads its
 * index.html from external storage. When a page finishes loading, initWeb pushes the device name
 * and server-supplied variables into the page's JavaScript. Commands reach the server in two ways:
 * link URLs are caught by shouldOverrideUrlLoading and parsed by sendCommand, and the page can
 * call the @JavascriptInterface methods directly. Every network call runs on its own thread and
 * posts UI work back through handler h.
 */
package com.bradato.zjj_client_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.Area;
import com.bradato.model.CMD;
import com.bradato.model.Undevice;

import java.util.List;

public class DeviceWebviewActivity extends Activity {

	/**
	 * Shared with MainActivity.preferences; getMp3List reads the server host from it.
	 */
	SharedPreferences preferences;
	/**
	 * Replaced in onCreate by the "name" extra, which is null when the intent lacks it.
	 */
	String userName = "admin";
	String userPwd;
	List<Undevice> devices;
	/**
	 * Id of the device the page controls, matched against Undevice.getId(); -1 means none. Every
	 * command sends it as "undeviceId".
	 */
	int select_device = -1;
	TextView areaName;
	/**
	 * Bound to the main thread because it is created in onCreate; worker threads post WebView and
	 * Toast work to it, and it is also handed to TcpSocket.
	 */
	Handler h;
	TextView textView;

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_webview);
		h = new Handler();
		preferences = MainActivity.preferences;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		userName = this.getIntent().getStringExtra("name");
		userPwd = this.getIntent().getStringExtra("pwd");
		ActivityList.activities.add(this);
		areaName = (TextView) this.findViewById(R.id.areaName);
		// Falls back to the first area when no id matches: ids [3,7] with areaid 7 pick index 1,
		// while areaid 9 picks index 0. Any exception is swallowed and the label is left
		// unchanged.
		try {
			List<Area> areas = MenuActivity.areas;
			int areaId = MenuActivity.areaid;
			if (areas != null && areas.size() > 0) {
				int position = 0;
				for (int i = 0; i < areas.size(); i++) {
					if (areas.get(i).getId() == areaId) {
						position = i;
						break;
					}
				}
				areaName.setText(areas.get(position).getName());
			}
		} catch (Exception e) {
		}
		textView = (TextView) this.findViewById(R.id.btnBack);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
			}
		});
		webView = (WebView) this.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 使webView与js互相调用; only from 4.2 on, where the page reaches just the
		// @JavascriptInterface methods (before it, every public method and through them any class)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(this, "java");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setInitialScale(100);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Clears cached resources, including the disk cache, before the page is first loaded.
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("onPageFinished:initWeb");
				// Runs after every finished page load, so the page is initialised again on each
				// navigation.
				initWeb();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is taken as a command; returning true keeps the WebView on the
				// current page.
				sendCommand c = new sendCommand(url);
				c.start();
				System.out.println("shouldOverrideUrlLoading:"+url);
				Toast.makeText(DeviceWebviewActivity.this.getApplicationContext(), "命令已发送",
						Toast.LENGTH_SHORT).show();
				return true;
			}

		});
		devices = MenuActivity.devices;
		select_device = getIntent().getIntExtra("select_device", -1);
		// Without a device list the activity opens MainActivity and returns early, so no page is
		// loaded and the device name label is never set.
		if (devices == null) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			return;
		}
		// The loop does not break, so every matching id triggers a load. For example, cdkey "K",
		// name "u", des "lamp" and number "2" give
		// <storage>/znjj/K/u/operatepage/lamp/2/index.html.
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getId() == select_device) {
				webView.loadUrl("file://" + Environment.getExternalStorageDirectory()
						+ "/znjj/" + MainActivity.preferences.getString("cdkey", "") + "/"
						+ MainActivity.preferences.getString("name", "") + "/operatepage/"
						+ devices.get(i).getDes() + "/"
						+ devices.get(i).getNumber() + "/index.html");
				System.out.println("加载网页:file://" + Environment.getExternalStorageDirectory()
						+ "/znjj/" + MainActivity.preferences.getString("cdkey", "") + "/"
						+ MainActivity.preferences.getString("name", "") + "/operatepage/"
						+ devices.get(i).getDes() + "/"
						+ devices.get(i).getNumber() + "/index.html");
			}
		}
		

		// Runs after the page load starts; a failure leaves the label at its layout default.
		try{
		deviceName = (TextView) this.findViewById(R.id.deviceName);
		deviceName.setText(getDeviceName());
		}catch(Exception e){}
	}

	@Override
	protected void onPause() {
		System.out.println("onpause 发送界面销毁事件;select_device="+select_device);
		// Reports the current device id to TcpSocket each time the activity pauses.
		TcpSocket.NewInstans().JMEvent(1, 1, select_device, this, this.h);
		super.onPause();
	}
	
	/**
	 * Turns the query part of an intercepted URL into one or more "sendIns_Params" commands, each
	 * sent in turn on this thread.
	 */
	public class sendCommand extends Thread{
		private String url;
		public sendCommand(String url) {
			this.url = url;

		}
		
		@Override
		public void run() {
			try {
				String[] urlCommand = null;
				if(url==null||"".equals(url)){
					return;
				}
				// Each segment after a "?" is a separate command: "x?a=1&b=2" gives one command
				// holding a and b, while "x?a=1?b=2" gives two commands.
				urlCommand = url.split("\\?");
				if(urlCommand==null||urlCommand.length<=1){
					return;
				}
				for (int i=1;i<urlCommand.length;i++) {				
					String[] member = urlCommand[i].split("&");
					if (member == null) {
						continue;
					}
					try {
						if(member.length<=0){
							continue;
						}
						CMD cmd = new CMD();
						
						for(String temp:member){
							if(temp==null){
								continue;
							}
							
							// Only pairs that split into exactly two parts are kept, so "a=b=c"
							// and "a" are dropped, and so is "a=", because split drops the
							// trailing empty string. Values are not URL-decoded.
							String[] strArray = temp.split("=");
							if(strArray != null && strArray.length == 2){
								cmd.request.put(strArray[0], strArray[1]);
							}
						}
						// Put after the parsed pairs, so these entries override any "url" or
						// "undeviceId" pair taken from the URL.
						cmd.url = "sendIns_Params";
						cmd.request.put("undeviceId",
								String.valueOf(select_device));

						cmd = TcpSocket.NewInstans().send(cmd,
								DeviceWebviewActivity.this, h);
						final String res = cmd.response;

						// A type of 0 stays silent; any other type shows the response text as a
						// toast.
						if (cmd.type != 0) {
							h.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											DeviceWebviewActivity.this
													.getApplicationContext(), res,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
					}
				}
				return;
			} catch (Exception e) {
				
			}
		}
	}

	TextView deviceName;

	/**
	 * Returns "" when no device is selected or the id is not in the list; both callers wrap it in
	 * try blocks.
	 */
	public String getDeviceName() {
		System.out.println("=======DeviceWebviewActivity :getDeviceName======");
		if (select_device != -1) {

			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getId() == select_device) {
					return devices.get(i).getName();
				}
			}
		}
		return "";
	}

	public void initWeb() {
		h.post(new Runnable() {
			@Override
			public void run() {
				try {
					// escape the name so it stays inside the single-quoted JS string
					webView.loadUrl("javascript: deviceName='"
							+ getDeviceName().replace("\\", "\\\\").replace("'", "\\'")
							+ "';setDeviceName();");
				} catch (Exception e) {
				}
			}
		});
		// Captured so that a reply arriving after select_device has changed is dropped instead of
		// being pushed into the page.
		final int initDeviceId = select_device;
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					CMD cmd = new CMD();
					cmd.url = "initWeb";
					cmd.request.put("undeviceId",
							String.valueOf(select_device));
					// varJson is pasted into the script unquoted, so the server reply must be a
					// valid JavaScript expression; a null reply becomes varJson=null.
					final String varJson = TcpSocket.NewInstans().send_no_alert(cmd)
							.response;
					System.out.println(varJson);
					h.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (initDeviceId != select_device) {
									return;
								}
								System.out.println("javascript:varJson="
										+ varJson);
								webView.loadUrl("javascript:varJson="
										+ varJson + ";initVar();");
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Refreshes the page only when the id equals the selected device; a non-numeric id throws
	 * NumberFormatException, which is swallowed.
	 */
	public void updateVars(String undeviceId) {
		try {
			if (select_device != Integer.parseInt(undeviceId)) {
				return;
			}
			initWeb();
		} catch (Exception e) {
		}
	}

	/**
	 * Called from page JavaScript. It fetches the MP3 list in the background and hands it to
	 * initMp3 together with a base URL built from the "ip" preference (or its default) and port
	 * 8081.
	 */
	@JavascriptInterface
	public void getMp3List() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					CMD cmd = new CMD();
					cmd.url = "getMp3List";
					final String varJson = TcpSocket.NewInstans().send(cmd,
							DeviceWebviewActivity.this, h).response;
					System.out.println(varJson);
					final String baseUrl = "http://"
							+ preferences.getString("ip", "192.168.16.148")
							+ ":8081/";
					h.post(new Runnable() {
						@Override
						public void run() {
							try {
								webView.loadUrl("javascript:var mp3s="
										+ varJson + ";initMp3('" + baseUrl
										+ "',mp3s);");
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		Toast.makeText(getApplicationContext(), "获得音乐列表中", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Same flow as getMp3List, but initMp3 receives only the list, with no base URL.
	 */
	@JavascriptInterface
	public void getRadioList() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					CMD cmd = new CMD();
					cmd.url = "getRadioList";
					final String varJson = TcpSocket.NewInstans().send(cmd,
							DeviceWebviewActivity.this, h).response;
					System.out.println(varJson);
					h.post(new Runnable() {
						@Override
						public void run() {
							try {
								webView.loadUrl("javascript:var mp3s="
										+ varJson + ";initMp3(mp3s);");
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		Toast.makeText(getApplicationContext(), "读取电台列表中", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The three send overloads differ only in command kind: no parameters, one string parameter,
	 * or five parameters. The "sent" toast appears at once, before the server replies.
	 */
	@JavascriptInterface
	public void send(final int conNumber, final int insNumber) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					CMD cmd = new CMD();
					cmd.url = "sendIns_NoParams";
					cmd.request.put("undeviceId",
							String.valueOf(select_device));
					cmd.request.put("conNumber", conNumber + "");
					cmd.request.put("insNumber", insNumber + "");
					cmd = TcpSocket.NewInstans().send(cmd,
							DeviceWebviewActivity.this, h);
					final String res = cmd.response;

					if (cmd.type != 0) {
						h.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										DeviceWebviewActivity.this
												.getApplicationContext(), res,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		Toast.makeText(getApplicationContext(), "命令已发送", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Sends "sendIns_StringParam" with param1 along with the connection and instruction numbers.
	 */
	@JavascriptInterface
	public void send(final int conNumber, final int insNumber,
			final String param1) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					CMD cmd = new CMD();
					cmd.url = "sendIns_StringParam";
					cmd.request.put("undeviceId",
							String.valueOf(select_device));
					cmd.request.put("conNumber", conNumber + "");
					cmd.request.put("insNumber", insNumber + "");
					cmd.request.put("param1", param1);
					cmd = TcpSocket.NewInstans().send(cmd,
							DeviceWebviewActivity.this, h);
					final String res = cmd.response;

					if (cmd.type != 0) {
						h.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										DeviceWebviewActivity.this
												.getApplicationContext(), res,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		Toast.makeText(getApplicationContext(), "命令已发送", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Sends "sendIns_Params" with all five string parameters.
	 */
	@JavascriptInterface
	public void send(final int conNumber, final int insNumber,
			final String param1, final String param2, final String param3,
			final String param4, final String param5) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					CMD cmd = new CMD();
					cmd.url = "sendIns_Params";
					cmd.request.put("undeviceId",
							String.valueOf(select_device));
					cmd.request.put("conNumber", conNumber + "");
					cmd.request.put("insNumber", insNumber + "");
					cmd.request.put("param1", param1);
					cmd.request.put("param2", param2);
					cmd.request.put("param3", param3);
					cmd.request.put("param4", param4);
					cmd.request.put("param5", param5);
					cmd = TcpSocket.NewInstans().send(cmd,
							DeviceWebviewActivity.this, h);
					final String res = cmd.response;

					if (cmd.type != 0) {
						h.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										DeviceWebviewActivity.this
												.getApplicationContext(), res,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		Toast.makeText(getApplicationContext(), "命令已发送", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onDestroy() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		super.onDestroy();
		// Removes this activity from the shared ActivityList that onCreate added it to.
		ActivityList.activities.remove(this);

	}

}
