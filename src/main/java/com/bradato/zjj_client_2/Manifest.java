/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.bradato.zjj_client_2;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.bradato.zjj_client_2.permission.JPUSH_MESSAGE";
	}
}
