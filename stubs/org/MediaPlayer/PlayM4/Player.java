// Stands in for the Hikvision PlayM4 player SDK.
package org.MediaPlayer.PlayM4;

import java.util.HashMap;
import java.util.Map;

import android.view.SurfaceHolder;

public class Player {
	private static final Player player = new Player();
	public final Map<SurfaceHolder, String> playing = new HashMap<SurfaceHolder, String>();

	public static Player getInstance() {
		return player;
	}

	public synchronized void play(SurfaceHolder holder, byte[] stream) {
		playing.put(holder, new String(stream));
	}

	public synchronized void stop(SurfaceHolder holder) {
		playing.remove(holder);
	}
}
