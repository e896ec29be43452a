/*
 * Keeps one shared TCP connection to the control center and pairs each outgoing command with its
 * reply. Commands go out as one JSON line each. A background reader thread parses incoming lines
 * into CMD objects and stores them in responseFromServerDataMap by id, and sendCommand polls that
 * map every 100 ms until its own id appears or the timeout passes. Connection state lives in
 * static fields, so getInstance reconnects lazily whenever the reader thread or reset has cleared
 * socket.
 */
package com.bradato.utils;

import com.google.gson.Gson;
import com.bradato.model.CMD;
import com.bradato.zjj_client_2.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZnjjServerSocket {
	private static String port;
	private static String ip;

	/**
	 * Volatile so the unsynchronized null check in getSocket sees assignments made by other
	 * threads, including the reader thread's close.
	 */
	private static volatile Socket socket;

	/**
	 * 服务器返回的数据
	 */
	public static Map<Integer, CMD> responseFromServerDataMap;
	private static BufferedReader in;
	private static Gson gson = new Gson();
	private static PrintWriter out;

	private static ZnjjServerSocket znjjServerSocket;
	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static ZnjjServerSocket getInstance() {
		if (znjjServerSocket == null) {
			synchronized (ZnjjServerSocket.class) {
				if (znjjServerSocket == null) {
					znjjServerSocket = new ZnjjServerSocket();
				}
			}
		}
		// Called on every access, so a connection dropped since the last call is reopened before
		// the caller sends.
		getSocket();
		return znjjServerSocket;
	}
	public  static boolean isRemote = false ;

	private static Socket getSocket() {
		if (socket == null) {
			synchronized (ZnjjServerSocket.class) {
				if (socket == null) {
					try {
						// Host and port are reread from the app's preferences on each reconnect,
						// so changed settings apply once the connection is dropped.
						ip = MainActivity.preferences.getString("ip", "192.168.16.148");
						port = MainActivity.preferences.getString("port", "29190");
						Socket s = new Socket();
						// Waits at most 5000 ms to connect; a non-numeric port throws
						// NumberFormatException, which is caught below.
						s.connect(new InetSocketAddress(InetAddress.getByName(ip), Integer.parseInt(port)), 5000);
						in = new BufferedReader(new InputStreamReader(
								s.getInputStream()));
						out = new PrintWriter(s.getOutputStream(), true);
						// socket is published only after in and out are set, so a caller passing
						// the outer null check finds the streams ready.
						socket = s;
						new GetResponseFromServerThread().start();
						
					} catch (NumberFormatException e) {
						// Every failure leaves socket null; getInstance still returns the
						// instance, and the next call tries again.
						e.printStackTrace();
						socket = null;
					} catch (UnknownHostException e) {
						e.printStackTrace();
						socket = null;
					} catch (IOException e) {
						e.printStackTrace();
						socket = null;
					} catch (Exception e) {
						e.printStackTrace();
						socket = null;
					}
				}
			}
		}
		return socket;
	}

	/**
	 * 从服务器取数据的线程
	 */
	static class GetResponseFromServerThread extends Thread {
		@Override
		public void run() {
			
			try {
				while (true) {
					String msg;
					try {
						msg = in.readLine();
						// readLine returns null at end of stream, which falls through to close()
						// below.
						if (msg != null) {
							CMD cmd = gson.fromJson(msg, CMD.class);
							if (responseFromServerDataMap == null) {
								responseFromServerDataMap = new ConcurrentHashMap<Integer, CMD>();
							}
							// Replies carrying id -9999 are not stored, so no sendCommand can
							// receive them.
							if (cmd.id != -9999) {
								responseFromServerDataMap.put(cmd.getId(), cmd);
							}
							continue;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						// Other exceptions, such as a line that is not valid CMD JSON, skip that
						// line and keep reading.
						e.printStackTrace();
						continue;
					}
					// Reached on end of stream or IOException: closes the streams and clears
					// socket so the next getInstance reconnects.
					close();
					break;// 连接已关闭，结束。
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void close() throws Exception {
			try {
				in.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				out.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			socket = null;
			Thread.sleep(500);
			
		}
	};

	private synchronized void sendCommandBasic(CMD cmd) {
		// The writer autoflushes, so each println sends one JSON object per line, the framing the
		// reader thread expects.
		out.println(gson.toJson(cmd));
	}

	/**
	 * 发送命令
	 * 
	 * @param c
	 * @param timeout
	 *            超时毫秒数
	 * @return
	 * @throws Exception
	 */
	public synchronized CMD sendCommand(CMD c, Integer timeout)
			throws Exception {
		if (timeout == null) {
			timeout = 1500;
		}
		try {
			sendCommandBasic(c);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("向太云智能控制中心发送数据失败");
		}
		int i = 0;
		while (true) {
			CMD cmd = getResponseFromServerById(c.id);
			if (cmd != null) {
				return cmd;
			} else {
				try {
					// wait releases this instance's lock while pausing, so other threads can enter
					// sendCommand during the poll.
					wait(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			i++;
			// i counts 100 ms waits; with the 1500 ms default the 16th wait gives 1600 > 1500 and
			// a timeout is thrown, roughly 1.6 s after sending.
			if (i * 100 > timeout) {
				throw new RuntimeException("太云智能控制中心返回超时");
			}
		}

	}

	/**
	 * 根据id从服务器端取返回数据，并从responseFromServerDataMap中清除此条服务器返回数据
	 * 
	 * @param id
	 * @return
	 */
	public static CMD getResponseFromServerById(int id) {
		CMD cmd = null;
		// A missing or empty map means no reply yet, so null is returned.
		if (responseFromServerDataMap != null
				&& responseFromServerDataMap.size() >= 1) {
			try {
				// 删除已取到的记录
				cmd = responseFromServerDataMap.remove(id);
			} catch (Exception e) {
				responseFromServerDataMap.clear();
				cmd = null;
			}
		}
		return cmd;

	}

	/**
	 * 关闭连接
	 */
	public static void reset() {
		try {
			// Clearing socket makes the next getInstance open a new connection, and the old reader
			// thread's readLine fails, ending that thread.
			socket.close();
			socket = null;
		} catch (Exception e) {
			socket = null;
			e.printStackTrace();
		}
	}

}
