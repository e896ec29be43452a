/*
 * A SimpleWebServer that starts serving as soon as it is constructed. The null host binds all
 * interfaces, and true keeps the server quiet.
 */
package com.example.znjj_client.utils;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * 在指定端口上提供目录下文件的HTTP下载, 直到stop()
 */
public class NanoHTTPD extends SimpleWebServer {
	public NanoHTTPD(int port, File dir) throws IOException {
		super(null, port, dir, true);
		start();
	}
}
