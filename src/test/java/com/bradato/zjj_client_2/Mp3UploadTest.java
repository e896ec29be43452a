/*
 * Tests Mp3UploadActivity, which lists mp3 files from external storage and uploads the tapped one.
 * row writes an mp3 and a text file with the same bytes, so only the extension decides which one
 * is listed, and keeps the activity in a so tests can read its list.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.example.znjj_client.utils.TcpSocket;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Mp3UploadTest extends AppTestBase {
	static final byte[] SONG = "ID3 song".getBytes();
	Mp3UploadActivity a;

	/** Puts an mp3 and a text file under external storage, opens the screen and returns the mp3's row. */
	private View row() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "music");
		FileUtils.writeByteArrayToFile(new File(dir, "song.mp3"), SONG);
		FileUtils.writeByteArrayToFile(new File(dir, "notes.txt"), SONG);
		a = Robolectric.buildActivity(Mp3UploadActivity.class).setup().get();
		waitFor(() -> a.mp3_list.getChildCount() > 0);
		View row = a.mp3_list.getChildAt(0);
		assertEquals(new File(dir, "song.mp3").getPath(), ((TextView) row.findViewById(R.id.path)).getText().toString());
		return row;
	}

	@Test
	public void tapServesTheFileAndTheCenterFetchesIt() throws Exception {
		login("admin", "123456");
		click(row());
		waitFor(() -> "文件已上传".equals(alert()));
		// The center fetches the file itself: its bytes must match SONG, and the list still holds
		// one row.
		assertArrayEquals(SONG, center.getUploads().get("song.mp3"));
		assertEquals(1, a.mp3_list.getChildCount());
	}

	@Test
	public void uploadIsRefusedInWanMode() throws Exception {
		View row = row();
		// In WAN mode the tap is refused before any uploadMp3 request is sent.
		TcpSocket.isWlan = true;
		click(row);
		assertEquals("对不起,您当前处于外网模式,无法上传", alert());
		assertNull(center.last("uploadMp3"));
	}
}
