/*
 * One request and its reply. Each instance takes the next value of a process-wide atomic counter
 * as its id, so ids are unique within the process and start at 1.
 */
package com.bradato.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CMD {
	private static final AtomicInteger ids = new AtomicInteger();
	public int id = ids.incrementAndGet();
	public String url;
	public Map<String, String> request = new HashMap<String, String>();
	public String response;
	public int type;

	public int getId() {
		return id;
	}

	public String getResponse() {
		return response;
	}
}
