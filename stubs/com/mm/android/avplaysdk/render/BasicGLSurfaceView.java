// Stands in for the Dahua player SDK's render view (avplaysdk).
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.IViewListener;

public class BasicGLSurfaceView extends SurfaceView {
	public IViewListener listener;
	public volatile String playing;

	public BasicGLSurfaceView(Context context) {
		super(context);
	}

	public void init(IViewListener listener) {
		this.listener = listener;
	}
}
