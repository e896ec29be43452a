/*
 * Global registry of open activities in a CopyOnWriteArrayList, so removing entries inside the
 * loop below does not disturb the iteration.
 */
package com.example.znjj_client.utils;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityList {
	public static List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	/**
	 * 关闭除最前面的界面外所有已登记的界面
	 */
	public static void removeAllButShowing() {
		Activity showing = null;
		// The last entry in list order that is not finishing counts as showing; if every entry is
		// finishing, showing stays null and all of them are finished.
		for (Activity a : activities)
			if (!a.isFinishing())
				showing = a;
		for (Activity a : activities)
			if (a != showing) {
				a.finish();
				activities.remove(a);
			}
	}
}
