// Stands in for the Hikvision network SDK's live stream callback.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void onData(int play, byte[] data);
}
