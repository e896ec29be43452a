/*
 * Callback pair for a CMD request: one receives the finished command, the other the exception.
 */
package com.example.znjj_client.utils;

import com.bradato.model.CMD;

public interface OnCmdRequestListener {
	void onSuccess(CMD cmd);

	void onFailed(Exception e);
}
