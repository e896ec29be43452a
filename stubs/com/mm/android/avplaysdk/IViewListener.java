// Stands in for the Dahua player SDK's view listener (avplaysdk).
package com.mm.android.avplaysdk;

import android.view.SurfaceView;

public interface IViewListener {
	void onViewMessage(int what, SurfaceView view, int extra);
}
