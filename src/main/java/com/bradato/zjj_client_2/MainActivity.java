/*
 * Login screen. onCreate loads preference file "0" into the shared static preferences and fills in
 * the stored name and password when isAutoLog or isSave is on. It logs in at once when auto login
 * has both values. login builds a CMD and sends it on a background thread through TcpSocket,
 * falling back to the stored ddns address. On success it keeps the CMD for relogin, saves the
 * follow-up data into preferences, then, on the main thread, starts AlarmCountService and
 * MenuActivity. Any failure comes back as an alert.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.bradato.model.CMD;
import com.bradato.utils.ZnjjServerService;
import com.example.znjj_client.utils.TcpSocket;

/** 登录界面 */
public class MainActivity extends Activity {
	/**
	 * Static so other classes share the same preferences; reassigned on every onCreate.
	 */
	public static SharedPreferences preferences;
	/** 掉线后TcpSocket重新登录用的指令 */
	public static CMD cmdAutolog;
	EditText etName, etPwd;
	Handler handler;
	AlertDialog tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = getSharedPreferences("0", MODE_PRIVATE);
		handler = new Handler();
		etName = (EditText) findViewById(R.id.name);
		etPwd = (EditText) findViewById(R.id.pwd);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setting();
			}
		});
		// Auto login implies saved credentials: with isAutoLog on, the fields are filled even when
		// isSave is off.
		boolean auto = preferences.getBoolean("isAutoLog", false);
		if (auto || preferences.getBoolean("isSave", false)) {
			etName.setText(preferences.getString("name", ""));
			etPwd.setText(preferences.getString("pwd", ""));
		}
		// Logs in automatically only when both stored values are non-empty; otherwise the user
		// types them.
		if (auto && etName.length() > 0 && etPwd.length() > 0)
			login();
	}

	/** 服务器地址设置 */
	void setting() {
		View v = getLayoutInflater().inflate(R.layout.setting, null);
		final EditText ip = (EditText) v.findViewById(R.id.ip), port = (EditText) v.findViewById(R.id.port);
		ip.setText(preferences.getString("ip", "192.168.16.148"));
		port.setText(preferences.getString("port", "29190"));
		final AlertDialog d = new AlertDialog.Builder(this).setView(v).show();
		v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View b) {
				// Both values are trimmed but not checked, so an empty or non-numeric port is
				// stored as typed.
				preferences.edit().putString("ip", ip.getText().toString().trim())
						.putString("port", port.getText().toString().trim()).commit();
				d.dismiss();
			}
		});
	}

	void login() {
		// The name is trimmed, the password is not, so spaces in a password count.
		final String name = etName.getText().toString().trim(), pwd = etPwd.getText().toString();
		if (name.length() < 1) {
			MyView.showAlertView(this, "请填写用户名");
			return;
		}
		if (pwd.length() < 1) {
			MyView.showAlertView(this, "请填写密码");
			return;
		}
		final CMD cmd = new CMD();
		cmd.url = "login";
		cmd.request.put("name", name);
		// The password is joined with this CMD's id before encrypt, so the same password encodes
		// differently per request: password abc with id 7 encrypts the bytes of "abc7".
		cmd.request.put("pwd", ZnjjServerService.encrypt((pwd + cmd.id).getBytes()));
		cmd.request.put("meid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		cmd.request.put("mac", ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress());
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// "true" only when an active network exists and it is Wi-Fi; no active network gives
		// "false".
		cmd.request.put("isWifi", String.valueOf(ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI));
		cmd.request.put("config", Build.MODEL);
		cmd.request.put("apkversion", AboutInfoActivity.getAppVersionName(this));
		tip = MyView.showTipView(this, "正在登录,请稍候");
		new Thread() {
			public void run() {
				String msg;
				try {
					CMD ret;
					try {
						ret = TcpSocket.NewInstans().send(cmd);
					} catch (Exception e) {
						// 内网连不上时改用上次登录取得的外网地址(host:port)
						String d = preferences.getString("ddns", "");
						// Falls back only on a first try over the local route: it rethrows if a
						// socket is already open, the outside route is already on, or the stored
						// ddns value has no colon.
						if (TcpSocket.socket != null || TcpSocket.isWlan || d.indexOf(':') < 0) throw e;
						// Splits at the last colon, so "h:8000" gives host "h" and port "8000".
						int i = d.lastIndexOf(':');
						ret = TcpSocket.NewInstans().setWlan(d.substring(0, i), d.substring(i + 1)).send(cmd);
					}
					// A nonzero type is a refused login; its response text becomes the alert
					// message.
					if (ret.type != 0) throw new Exception(ret.response);
					// Stored only after a successful reply, so relogin always repeats a login that
					// worked.
					cmdAutolog = cmd;
					boolean save = preferences.getBoolean("isSave", false) || preferences.getBoolean("isAutoLog", false);
					// Without isSave or isAutoLog the password is put as null, which removes any
					// stored one.
					SharedPreferences.Editor ed = preferences.edit().putString("name", name).putString("pwd", save ? pwd : null);
					// Parallel arrays: index i stores the reply of urls[i] under keys[i]. The
					// first four send the user name and are stored per user, so getAreaByUser for
					// admin lands under "area--admin". A refused request stores null, removing the
					// key.
					String[] keys = { "area--" + name, "device--" + name, "scene--" + name, "class--" + name, "cameras", "cdkey", "ddns" };
					String[] urls = { "getAreaByUser", "getDeviceByUser", "getScenes", "getDevClassByUser", "getCameraList", "getCDKEY", "getDDNSURL" };
					for (int i = 0; i < keys.length; i++)
						ed.putString(keys[i], get(urls[i], i < 4 ? name : null));
					String vendor = get("queryVendorInfo", null);
					if (vendor != null) {
						// The reply splits on '|' into vendor name and optional image URL; "A"
						// alone gives name "A" and an empty URL.
						String[] v = vendor.split("\\|");
						ed.putString("vendorName", v[0]).putString("vendorImageUrl", v.length > 1 ? v[1] : "");
					}
					// Reached only if every request returned; an exception from any of them skips
					// the commit, so none of these values are saved.
					ed.commit();
					msg = null;
				} catch (Exception e) {
					// String.valueOf turns a null message into "null", so m is never null on
					// failure and the alert always shows.
					msg = String.valueOf(e.getMessage());
				}
				final String m = msg;
				// Dialogs and activity starts must run on the main thread, hence the Handler
				// created in onCreate.
				handler.post(new Runnable() {
					public void run() {
						tip.dismiss();
						if (m != null) {
							MyView.showAlertView(MainActivity.this, m);
							return;
						}
						startService(new Intent(MainActivity.this, AlarmCountService.class));
						Intent i = new Intent(MainActivity.this, MenuActivity.class);
						i.putExtra("name", name);
						i.putExtra("pwd", pwd);
						startActivity(i);
						// Finishing removes the login screen, so Back from the menu does not
						// return here.
						finish();
					}
				});
			}
		}.start();
	}

	/** 登录后取数据,type不为0时返回null */
	static String get(String url, String name) throws Exception {
		// A fresh CMD takes a new id per call. A null name sends no name field, and exceptions
		// from send are not caught here but passed to the caller.
		CMD cmd = new CMD();
		cmd.url = url;
		if (name != null) cmd.request.put("name", name);
		cmd = TcpSocket.NewInstans().send(cmd);
		return cmd.type == 0 ? cmd.response : null;
	}
}
