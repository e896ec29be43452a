/*
 * Drives the password forms, the settings and about screens and the about-info screen against the
 * test center. It checks the alert texts, the password the center holds, the login flags saved in
 * preferences file "0", and the screen each entry opens. submit() is the shared path: it fills the
 * three fields, saves, waits for and reads the alert, then closes that alert with its ok button
 * before returning.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	/** Fills the password form, saves and returns the alert it shows, then taps its OK. */
	static String submit(Activity a, String old, String pwd, String again) throws Exception {
		type(a, R.id.editText1, old);
		type(a, R.id.editText2, pwd);
		type(a, R.id.editText3, again);
		click(a.findViewById(R.id.button1));
		waitFor(() -> alert() != null);
		String s = alert();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		return s;
	}

	String pwd() {
		// Reads the password as the center currently holds it; the center's changePwd command
		// replaces it.
		return center.home.getAsJsonObject("user").get("pwd").getAsString();
	}

	@Test
	public void passwordFormsCheckFieldsInOrder() throws Exception {
		MenuActivity menu = openMenu();
		Activity p = fromGear(menu, R.id.rl3, PwdChangeActivity.class);
		// Each call makes one more field valid, so the messages prove the order of the checks:
		// current, new, repeat, match. In PwdChangeActivity a lone space counts as empty.
		assertEquals("请填写当前密码", submit(p, "", "", ""));
		assertEquals("请填写新密码", submit(p, "1", " ", ""));
		assertEquals("请再次输入新密码", submit(p, "1", "a", " "));
		assertEquals("新密码两次输入不一致", submit(p, "1", "a", "b"));
		Activity s = fromGear(menu, R.id.rl1, SetActivity.class);
		assertEquals("请填写原始密码", submit(s, "", "", ""));
		assertEquals("请填写新密码", submit(s, "1", "", ""));
		assertEquals("请再次输入密码", submit(s, "1", "a", ""));
		// "a" and "a " differ here, so SetActivity compares without trimming, unlike
		// PwdChangeActivity, which accepts " 654321" and "654321 " in the next test.
		assertEquals("两次密码输入不一致", submit(s, "1", "a", "a "));
	}

	@Test
	public void passwordChangeDropsSavedPasswordAndRestartsAtLogin() throws Exception {
		// isSave true has the login keep the password in preferences, which is asserted two lines
		// down.
		MainActivity.preferences.edit().putBoolean("isSave", true).commit();
		MenuActivity menu = openMenu();
		assertEquals("123456", MainActivity.preferences.getString("pwd", null));
		Activity p = fromGear(menu, R.id.rl3, PwdChangeActivity.class);
		// Allows everything except exit, so any System.exit during the change throws a
		// SecurityException instead of ending the test JVM. The finally block removes it again.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			assertEquals("密码修改成功", submit(p, "123456", " 654321", "654321 "));
		} finally {
			System.setSecurityManager(null);
		}
		// The center ends up holding the trimmed password, and the password saved at login is gone
		// from preferences.
		assertEquals("654321", pwd());
		assertNull(MainActivity.preferences.getString("pwd", null));
		AlarmManager am = (AlarmManager) p.getSystemService(Context.ALARM_SERVICE);
		// The restart is a scheduled alarm whose pending intent starts MainActivity.
		Intent i = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void gearOpensSettingsThatSaveFlagsChangePasswordAndShowVersion() throws Exception {
		SetActivity s = fromGear(openMenu(), R.id.rl1, SetActivity.class);
		assertFalse(s.chAutoLog.isChecked());
		click(s.chAutoLog);
		assertEquals("密码修改成功", submit(s, "123456", "abc", "abc"));
		assertEquals("abc", pwd());
		// Ticking auto login stores isAutoLog as true in preferences file "0". isSave is checked
		// against a default of true, so it must have been written as false.
		SharedPreferences sp = app.getSharedPreferences("0", 0);
		assertTrue(sp.getBoolean("isAutoLog", false));
		assertFalse(sp.getBoolean("isSave", true));
		click(s.tvSetRight);
		assertEquals(View.VISIBLE, s.svService.getVisibility());
		click(s.btnAbout);
		assertEquals(app.getString(R.string.app_name) + " V1.0", alert());
		click(s.btnUpload);
		assertEquals(Mp3UploadActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsClosedWhilePasswordChangeRunsShowsNoDialog() throws Exception {
		SetActivity s = fromGear(openMenu(), R.id.rl1, SetActivity.class);
		type(s, R.id.editText1, "123456");
		type(s, R.id.editText2, "abc");
		type(s, R.id.editText3, "abc");
		click(s.findViewById(R.id.button1));
		// Cancels the progress dialog and finishes the screen while the change is still in flight.
		// The center still applies it; after a pause for the answer and an idle main looper, no
		// alert may appear for the finished screen.
		ShadowDialog.getLatestDialog().cancel();
		s.finish();
		waitFor(() -> pwd().equals("abc"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alert());
	}

	@Test
	public void setGridOpensScreensAndAboutTogglesFlags() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosts SetFragment alone in a plain FragmentActivity, so grid positions 0 to 2 can be
		// checked without the menu.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SetFragment()).commitNow();
		GridView gv = (GridView) host.findViewById(R.id.gvDetails);
		Class<?>[] screens = { PwdChangeActivity.class, Mp3UploadActivity.class, AboutActivity.class };
		for (int k = 0; k < 3; k++) {
			gv.performItemClick(null, k, k);
			assertEquals(screens[k].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		AboutActivity a = fromGear(openMenu(), R.id.rl4, AboutActivity.class);
		// Auto login is tapped once and save-user twice. The flags end true and false, with the
		// checksel and chunsel icons.
		click(a.rlAutoLog);
		click(a.rlSaveUser);
		click(a.rlSaveUser);
		SharedPreferences sp = app.getSharedPreferences("0", 0);
		assertTrue(sp.getBoolean("isAutoLog", false));
		assertFalse(sp.getBoolean("isSave", true));
		assertEquals(R.drawable.checksel, shadowOf(a.ivAutoLog.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.chunsel, shadowOf(a.ivSaveUser.getDrawable()).getCreatedFromResId());
		click(a.rlAbout);
		assertEquals(app.getString(R.string.app_name) + " V1.0", alert());
	}

	@Test
	public void aboutInfoShowsVersionAndVendorFromLogin() throws Exception {
		// Writes a 40 by 20 png at this path before login. The vendor image shown later must be
		// this file scaled to 80 by 80.
		File img = new File(Environment.getExternalStorageDirectory(), "znjj/DEMO-0001/vendor.png");
		img.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", img);
		ConfigActivity c = gear(openMenu());
		assertEquals("V1.0", text(c, R.id.version));
		click(c.findViewById(R.id.rl2));
		AboutInfoActivity a = next(c, AboutInfoActivity.class);
		assertEquals("V1.0", a.versionName.getText().toString());
		assertEquals("示例智能家居", a.vendorText.getText().toString());
		Bitmap bm = ((BitmapDrawable) a.vendorImage.getDrawable()).getBitmap();
		assertTrue(shadowOf(bm).getDescription().startsWith("Bitmap for file:" + img + " scaled to 80 x 80"));
	}
}
