/*
 * Drives the camera screens under Robolectric against the running test center and checks which
 * address each surface plays. The HCNetSDK and Player singletons record logins, PTZ commands and
 * what each SurfaceHolder plays; the helpers read them under the same locks other threads use, and
 * step the main looper so posted work runs. The first HCNetSDK start replays after 500 ms, so
 * tests call waitRestart and idle past that delay before asserting. Statics of CameraFragmentNew
 * are reset before each test because they outlive a single activity.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.bradato.model.Camera;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.hikvision.netsdk.HCNetSDK;
import com.mm.android.avnetsdk.AVNetSDK;

import java.util.concurrent.TimeUnit;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class CameraTest extends AppTestBase {
	static final HCNetSDK hk = HCNetSDK.getInstance();
	static final Player player = Player.getInstance();

	/**
	 * CameraFragmentNew keeps its position, selection and isHaiKangFirst in statics that persist
	 * from one test to the next in the same JVM, so each test starts on the first camera with
	 * nothing selected.
	 */
	@Before
	public void resetCameraStatics() {
		CameraFragmentNew.setPosition(0);
		CameraFragmentNew.currentSelected = -1;
		CameraFragmentNew.isHaiKangFirst = true;
	}

	/**
	 * Builds an event with down time and event time both t, y fixed at 100 and no meta state, and
	 * dispatches it straight to the view so its listeners run synchronously.
	 */
	static void touch(View v, int action, float x, long t) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
	}

	/**
	 * Moves the finger from x 400 to 100 within 20 ms, a fast right-to-left fling, then runs
	 * whatever the gesture posted to the main looper.
	 */
	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, 400, t);
		touch(v, MotionEvent.ACTION_MOVE, 250, t + 10);
		touch(v, MotionEvent.ACTION_UP, 100, t + 20);
		idle(0);
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * The Player's playing map is keyed by the surface's holder; reading it under the Player's
	 * lock keeps the read consistent with threads that start or stop playback. Returns null when
	 * nothing plays on that surface.
	 */
	static String playing(View v) {
		synchronized (player) {
			return player.playing.get(((SurfaceView) v).getHolder());
		}
	}

	// the first Hikvision start plays again after 500 ms; were that on a thread of the app, wait for its end
	static void waitRestart() throws Exception {
		// Matches Thread subclasses in the app package whose class names start with Ca, which
		// includes nested classes of CameraFragmentNew and CamreaFullScreemActivity; plain
		// java.lang.Thread instances never match.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.bradato.zjj_client_2.Ca")));
	}

	@Test
	public void cameraTabListsPlaysSwipesAndOpensFullScreen() throws Exception {
		MenuActivity menu = openMenu();
		click(menu.findViewById(R.id.bt3));
		final CameraFragmentNew f = menu.cameraFrament;
		View root = f.getView();
		// The first camera plays on the GL surface once the tab opens; the wait allows that to be
		// set asynchronously.
		waitFor(() -> "127.0.0.1:37777/0".equals(f.basicGLSurfaceView.playing));
		// The count is one-based over four cameras, so the first camera shows 1/4.
		assertEquals("客厅摄像机 1/4", text(root, R.id.cameraName) + " " + text(root, R.id.count));
		ListView list = (ListView) root.findViewById(R.id.lvCamlist);
		assertEquals("所属房间:客厅", text(list.getAdapter().getView(0, null, list), R.id.areaName));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("卧室摄像机 所属房间:卧室", text(row, R.id.cameraName) + " " + text(row, R.id.areaName));

		// Row 2 is the third camera, an HCNetSDK one: the GL surface is hidden and cleared while
		// the other surface becomes visible and plays it.
		list.performItemClick(row, 2, 2);
		idle(0);
		waitRestart();
		assertEquals("3/4", text(root, R.id.count));
		assertEquals(View.VISIBLE, f.hksurfaceView.getVisibility());
		assertEquals(View.GONE, f.basicGLSurfaceView.getVisibility());
		assertNull(f.basicGLSurfaceView.playing);
		assertEquals("127.0.0.1:8000/1", playing(f.hksurfaceView));

		// Each left swipe advances one camera; from 4/4 the next swipe wraps to the first, which
		// switches back to the GL surface and stops the other one.
		swipeLeft(root.findViewById(R.id.camerafl));
		assertEquals("阳台摄像机 4/4", text(root, R.id.cameraName) + " " + text(root, R.id.count));
		assertEquals("127.0.0.1:8000/2", playing(f.hksurfaceView));
		swipeLeft(root.findViewById(R.id.camerafl));
		assertEquals("客厅摄像机 1/4", text(root, R.id.cameraName) + " " + text(root, R.id.count));
		assertEquals("127.0.0.1:37777/0", f.basicGLSurfaceView.playing);
		assertNull(playing(f.hksurfaceView));

		// Two ACTION_DOWN events 100 ms apart count as a double tap and open full screen for the
		// current camera; the loop drains every started intent and keeps the last.
		long t = SystemClock.uptimeMillis();
		touch(f.basicGLSurfaceView, MotionEvent.ACTION_DOWN, 10, t);
		touch(f.basicGLSurfaceView, MotionEvent.ACTION_DOWN, 10, t + 100);
		Intent in = null, i;
		while ((i = shadowOf(menu).getNextStartedActivity()) != null) in = i;
		assertEquals(CamreaFullScreemActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("客厅摄像机", new Gson().fromJson(in.getStringExtra("camera"), Camera.class).getName());
	}

	@Test
	public void haiKangVariantPlaysEveryCameraThroughHikvision() throws Exception {
		MenuActivity menu = openMenu();
		// Every camera in this variant, including the one at port 37777 that the other fragment
		// plays on the GL surface, plays on m_osurfaceView.
		final CameraFragmentNew_HaiKang f = new CameraFragmentNew_HaiKang();
		menu.getSupportFragmentManager().beginTransaction().replace(R.id.center, f).commit();
		idle(0);
		waitFor(() -> "127.0.0.1:37777/0".equals(playing(f.m_osurfaceView)));
		ListView list = (ListView) f.getView().findViewById(R.id.lvCamlist);
		list.performItemClick(null, 2, 2);
		waitFor(() -> "127.0.0.1:8000/1".equals(playing(f.m_osurfaceView)));
		assertEquals("3/4", text(f.getView(), R.id.count));
		// After two cameras have played, HCNetSDK holds a single login.
		synchronized (hk) {
			assertEquals(1, hk.logins.size());
		}
	}

	/**
	 * Starts the full-screen activity through create, start and resume for the camera at the given
	 * index of the center's cameras array, passed as JSON in the camera extra just as the double
	 * tap does.
	 */
	CamreaFullScreemActivity fullScreen(int camera) {
		Intent in = new Intent(app, CamreaFullScreemActivity.class).putExtra("camera", center.home.getAsJsonArray("cameras").get(camera).toString());
		return Robolectric.buildActivity(CamreaFullScreemActivity.class, in).setup().get();
	}

	@Test
	public void fullScreenDahuaPtzBarAndDoubleTapClose() throws Exception {
		CamreaFullScreemActivity a = fullScreen(0);
		assertEquals("127.0.0.1:37777/0", a.basicGLSurfaceView.playing);
		// The control bar ll starts visible and hides after 6000 ms without a touch; a touch on
		// the surface shows it again.
		assertEquals(View.VISIBLE, a.ll.getVisibility());
		idle(6000);
		assertEquals(View.GONE, a.ll.getVisibility());
		touch(a.basicGLSurfaceView, MotionEvent.ACTION_DOWN, 10, SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, a.ll.getVisibility());

		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10 };
		StringBuilder sent = new StringBuilder();
		// After each click the recorded AVNetSDK command is appended, with s marking a stop. The
		// expected ten entries have no stop yet, and button6 records 7, so 6 never appears.
		for (int id : ids) {
			a.findViewById(id).performClick();
			sent.append(AVNetSDK.ptzCommand).append(AVNetSDK.ptzStop ? "s " : " ");
		}
		assertEquals("0 1 2 3 4 5 7 8 9 10 ", sent.toString());
		// Commands go through the login made for the camera's address.
		assertEquals("127.0.0.1:37777", AVNetSDK.logins.get(AVNetSDK.ptzLogin));
		// A stop is recorded once 500 ms pass after the last click.
		idle(500);
		assertTrue(AVNetSDK.ptzStop);
		idle(6000);
		assertEquals(View.VISIBLE, a.ll.getVisibility());

		// A second double tap finishes the activity.
		touch(a.basicGLSurfaceView, MotionEvent.ACTION_DOWN, 10, SystemClock.uptimeMillis());
		touch(a.basicGLSurfaceView, MotionEvent.ACTION_DOWN, 10, SystemClock.uptimeMillis());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fullScreenHikvisionOverWanSendsPtzWithItsLogin() throws Exception {
		TcpSocket.NewInstans().setWlan("localhost", "1");
		final CamreaFullScreemActivity a = fullScreen(2);
		waitRestart();
		assertEquals("localhost:8001/1", playing(a.hksurfaceView));
		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button10 };
		StringBuilder sent = new StringBuilder();
		// Every PTZ call must use the camera's own login ID, and that ID must be a live HCNetSDK
		// login.
		for (int id : ids) {
			a.findViewById(id).performClick();
			synchronized (hk) {
				assertEquals(a.camera.getiLogID(), hk.ptzUser);
				assertTrue(hk.logins.containsKey(hk.ptzUser));
				sent.append(hk.ptzCommand).append(hk.ptzStop).append(' ');
			}
		}
		// Each entry is the command followed by the stop value recorded after the click; button4,
		// button5 and button10 all record 24 with stop 1.
		assertEquals("211 221 231 241 241 241 ", sent.toString());
		View b = a.findViewById(R.id.button1);
		// Holding the button down records the command with stop 0; releasing records the same
		// command with stop 1 once the looper runs.
		touch(b, MotionEvent.ACTION_DOWN, 1, SystemClock.uptimeMillis());
		assertEquals("210", "" + hk.ptzCommand + hk.ptzStop);
		touch(b, MotionEvent.ACTION_UP, 1, SystemClock.uptimeMillis());
		idle(0);
		assertEquals("211", "" + hk.ptzCommand + hk.ptzStop);
	}

	@Test
	public void hikvisionRestartIsDroppedWhenTheUserMovesOnWithin500ms() throws Exception {
		MenuActivity menu = openMenu();
		click(menu.findViewById(R.id.bt3));
		CameraFragmentNew f = menu.cameraFrament;
		ListView list = (ListView) f.getView().findViewById(R.id.lvCamlist);
		// Picks the HCNetSDK camera and leaves for another tab before its 500 ms restart; that
		// restart must then play nothing.
		list.performItemClick(null, 2, 2);
		idle(0);
		click(menu.findViewById(R.id.bt1));
		waitRestart();
		idle(600);
		assertNull(playing(f.hksurfaceView));
		// back on the tab the Hikvision camera plays again; another camera chosen at once keeps playing
		click(menu.findViewById(R.id.bt3));
		assertEquals("127.0.0.1:8000/1", playing(f.hksurfaceView));
		list = (ListView) f.getView().findViewById(R.id.lvCamlist);
		list.performItemClick(null, 0, 0);
		idle(0);
		waitRestart();
		// 600 ms is past the 500 ms restart delay, so any pending restart has already run by the
		// assertions.
		idle(600);
		assertEquals("127.0.0.1:37777/0", f.basicGLSurfaceView.playing);
		assertNull(playing(f.hksurfaceView));
	}

	@Test
	public void fullScreenHikvisionRestartWaitsForResume() throws Exception {
		Intent in = new Intent(app, CamreaFullScreemActivity.class).putExtra("camera", center.home.getAsJsonArray("cameras").get(2).toString());
		ActivityController<CamreaFullScreemActivity> c = Robolectric.buildActivity(CamreaFullScreemActivity.class, in).setup();
		// While paused, the restart must not play; resuming starts the camera again.
		c.pause();
		waitRestart();
		idle(600);
		assertNull(playing(c.get().hksurfaceView));
		c.resume();
		waitRestart();
		idle(600);
		assertEquals("127.0.0.1:8000/1", playing(c.get().hksurfaceView));
	}
}
