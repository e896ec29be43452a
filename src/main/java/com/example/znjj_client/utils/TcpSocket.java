/*
 * Keeps one shared TCP connection to a server and exchanges CMD objects over it, one JSON line per
 * message. A sender writes its request through the static writer and then polls a shared list for
 * the reply with the same id. The GetMsg reader thread fills that list. Between checks the sender
 * calls wait(100), which releases this instance's lock for 100 ms so other callers can run. The
 * first send(CMD) opens the socket and starts the reader, and later sends reuse it. The listener
 * variants run the blocking sends on executors or new threads and post results through a Handler.
 */
package com.example.znjj_client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradato.model.CMD;
import com.bradato.zjj_client_2.DeviceListFragmentNew;
import com.bradato.zjj_client_2.DeviceWebviewActivity;
import com.bradato.zjj_client_2.MainActivity;
import com.bradato.zjj_client_2.MenuActivity;
import com.bradato.zjj_client_2.MyView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpSocket {
	/**
	 * Replies queued by GetMsg until a sender removes the one matching its id; it stays null until
	 * the first line arrives, which the lookup treats as no reply yet.
	 */
	public static List<CMD> response_from_server;
	/**
	 * Incremented after each successful connect in send(CMD); used only in log output.
	 */
	public static int logcount = 1;// 连接次数
	public static String ip;
	private static String port;
	/**
	 * Null means not connected: send(CMD) opens it, GetMsg.close and reset set it back to null,
	 * and the sends taking a Context treat null as a dropped session.
	 */
	public static Socket socket;
	private static BufferedReader in;
	private static PrintWriter out;
	private static Gson gson = new Gson();
	/**
	 * When true, send(CMD) uses the ip and port given to setWlan with a 15 s connect timeout
	 * instead of reading preferences with a 5 s timeout.
	 */
	public static boolean isWlan = false;
	static TcpSocket tcpSocket;

	/**
	 * All synchronized methods lock the instance returned here, so every sender and every
	 * wait(100) shares this one monitor.
	 */
	public static TcpSocket NewInstans() {
		if (tcpSocket == null) tcpSocket = new TcpSocket();
		return tcpSocket;
	}

	/**
	 * Each executor has one thread, so queued requests run one at a time in submission order;
	 * poolTemp serves send with a listener, poolTemp1 serves send_no_alert with a listener.
	 */
	private ExecutorService poolTemp = Executors.newSingleThreadExecutor();
	private ExecutorService poolTemp1 = Executors.newSingleThreadExecutor();

	/**
	 * 网上模式切换
	 * 
	 * @param ip
	 * @param port
	 */
	public TcpSocket setWlan(String ip, String port) {
		// Changes only the settings used for the next connect; an already open socket keeps its
		// current host.
		System.out.println("切换为外网模式");
		TcpSocket.ip = ip;
		TcpSocket.port = port;
		isWlan = true;
		return this;
	}

	/**
	 * 同步发送请求指令到服务器
	 * 
	 * @param cmd
	 * @return 服务器返回的CMD
	 * @throws Exception
	 */
	public synchronized CMD send(CMD cmd) throws Exception {
		// No connection yet: connect, write the command, then start the reader, which must come
		// after in is assigned because GetMsg reads that static field.
		if (socket == null) {//如果是登陆情况下
			System.out.println("send重新连接登录");
			try {
				if (!isWlan) {
					// Read on every LAN connect, so edited preferences take effect at the next
					// reconnect; the defaults apply when the keys are unset.
					ip = MainActivity.preferences.getString("ip", "192.168.16.148");
					port = MainActivity.preferences.getString("port", "29190");
					System.out.println("第" + logcount + "次内网连接开始" + ip
							+ ":" + port + "发送命令" + gson.toJson(cmd));
				} else {
					System.out.println("外网连接开始" + ip + ":" + port
							+ "发送命令" + gson.toJson(cmd));

				}
				Socket s = new Socket();
				if (!isWlan) {
					s.connect(new InetSocketAddress(InetAddress.getByName(ip),
							Integer.parseInt(port)), 5000);
				} else {
					s.connect(new InetSocketAddress(InetAddress.getByName(ip),
							Integer.parseInt(port)), 15000);

				}
				// Assigned only after connect succeeds, so a failed connect leaves socket null and
				// the next call retries.
				socket = s;

				logcount++;
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				out = new PrintWriter(socket.getOutputStream(), true);
				out.println(gson.toJson(cmd));
				System.out.println("send(CMD cmd):" + gson.toJson(cmd));
				GetMsg gm = new GetMsg();
				gm.start();
			} catch (Exception e) {
				// Unknown host, a non-numeric port from parseInt, or a connect timeout all become
				// the same RuntimeException; the cause is only printed.
				e.printStackTrace();
				System.out.println("异常连接次数=" + logcount);
				throw new RuntimeException("网络连接失败,请检查ip和端口设置");
			}
		} else {
			try {
				// Every write on an existing connection is preceded by a 50 ms pause while still
				// holding the lock.
				Thread.sleep(50);
			} catch (Exception e) {
			}
			System.out.println("登陆send(CMD cmd):" + gson.toJson(cmd));
			out.println(gson.toJson(cmd));
		}

		// Checks before each wait: i reaches 301 after 301 waits of 100 ms, about 30 s, then the
		// loop breaks and throws.
		int i = 0;
		do {
			CMD cmdRet = get_response_from_server_CMD_byId(cmd.id);
			if (cmdRet != null) {
				return cmdRet;
			}
			wait(100);
			i++;
			if (i > 300) {
				break;
			}
		} while (true);
		throw new RuntimeException("连接超时");
	}

	/**
	 * 同步发送请求指令到服务器
	 * 
	 * @param cmd
	 * @return 服务器返回的CMD
	 */
	public CMD send(CMD cmd, final Context context, final Handler handler) {
		// Never connects: a null socket means the session is gone, so it posts a toast and a
		// restart of MainActivity, clears other activities and returns null.
		synchronized (this) {
			if (socket == null) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context.getApplicationContext(),
								"您长时间未操作或已掉线,请重新登录", Toast.LENGTH_SHORT).show();
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClass(context.getApplicationContext(),
								MainActivity.class);
						context.startActivity(i);
						ActivityList.removeAllButShowing();
					}
				});
				return null;
			} else {
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				System.out.println("send(CMD cmd, final Context context, final Handler handler)"
						+ gson.toJson(cmd));
				out.println(gson.toJson(cmd));
			}
			// Same polling as send(CMD) but capped at 150 so about 15 s, after which null is
			// returned instead of an exception.
			int i = 0;
			do {
				CMD cmdRet = get_response_from_server_CMD_byId(cmd.id);
				if (cmdRet != null) {
					// A reply of type 2 is still returned to the caller, but the user is also sent
					// back to MainActivity as on a dropped session.
					if (cmdRet.type == 2) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(context.getApplicationContext(),
										"您长时间未操作或已掉线", Toast.LENGTH_SHORT)
										.show();
								Intent i = new Intent();
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setClass(context.getApplicationContext(),
										MainActivity.class);
								context.startActivity(i);
								ActivityList.removeAllButShowing();
							}
						});
					}
					return cmdRet;
				}
				try {
					wait(100);
				} catch (InterruptedException e) {

				}
				i++;
				if (i > 150) {
					break;
				}
			} while (true);
			return null;
		}
	}

	/**
	 * 同步发送请求指令到服务器,请求无超时限制
	 * 
	 * @param cmd
	 * @return 服务器返回的CMD
	 */
	public CMD send_no_timeout(CMD cmd, final Context context,
			final Handler handler) {
		synchronized (this) {
			if (socket == null) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context.getApplicationContext(),
								"您长时间未操作或已掉线,请重新登录", Toast.LENGTH_SHORT).show();
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClass(context.getApplicationContext(),
								MainActivity.class);
						context.startActivity(i);
						ActivityList.removeAllButShowing();
					}
				});
				return null;
			} else {
				System.out.println("send_no_timeout(CMD cmd, final Context context, final Handler handler)"
						+ gson.toJson(cmd));
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				out.println(gson.toJson(cmd));
			}
			// No counter here: the loop ends only when a reply with this id arrives, so the
			// caller's thread can block indefinitely.
			do {
				CMD cmdRet = get_response_from_server_CMD_byId(cmd.id);
				if (cmdRet != null) {
					if (cmdRet.type == 2) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(context.getApplicationContext(),
										"您长时间未操作或已掉线", Toast.LENGTH_SHORT)
										.show();
								Intent i = new Intent();
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setClass(context.getApplicationContext(),
										MainActivity.class);
								context.startActivity(i);
								ActivityList.removeAllButShowing();
							}
						});
					}
					return cmdRet;
				}
				try {
					wait(100);
				} catch (InterruptedException e) {

				}

			} while (true);
		}

	}

	/**
	 * 同步发送请求指令到服务器 (不显示错误信息)
	 * 
	 * @param cmd
	 * @return
	 */
	public CMD send_no_alert(CMD cmd) {
		synchronized (this) {

			// Silent variant: no toast or redirect, null when not connected or after 1001 polls of
			// 100 ms, about 100 s.
			if (socket == null) {
				return null;
			}
			System.out.println("send_no_alert(CMD cmd):" + gson.toJson(cmd));
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
			out.println(gson.toJson(cmd));
			int i = 0;
			do {
				CMD cmdRet = get_response_from_server_CMD_byId(cmd.id);
				if (cmdRet != null) {
					return cmdRet;
				}
				try {
					wait(100);
				} catch (InterruptedException e) {

				}
				i++;
				if (i > 1000) {
					System.err.println("等待服务器返回数据超时");
					return null;
				}
			} while (true);
		}

	}

	/**
	 * 异步发送请求指令到服务器
	 * 
	 * @param cmd
	 *            发送到服务器的指令
	 * @param listener
	 *            OnCmdRequestListener监听器 监听请求返回的指令
	 */
	public synchronized void send(final CMD cmd, final Context context,
			final Handler handler, final OnCmdRequestListener listener) {
		// The sendThread object is only run as a Runnable on poolTemp and never started as its own
		// thread; listener callbacks run on the handler's thread.
		poolTemp.execute(new sendThread(cmd, context, handler, listener));
	}

	public synchronized void sendNoLimit(final CMD cmd, final Context context,
			final Handler handler, final OnCmdRequestListener listener) {
		// A new thread per call with no queue; several requests can wait at once because each
		// wait(100) releases the lock for the others.
		new sendThread(cmd, context, handler, listener).start();
	}

	private class sendThread extends Thread {
		final CMD cmd;
		final Context context;
		final Handler handler;
		final OnCmdRequestListener listener;

		public sendThread(final CMD cmd, final Context context,
				final Handler handler, final OnCmdRequestListener listener) {
			this.cmd = cmd;
			this.context = context;
			this.handler = handler;
			this.listener = listener;
		}

		@Override
		public void run() {

			try {
				// A null result, from no connection or timeout, is turned into a failure; an
				// exception from onSuccess is passed to onFailed, and exceptions from onFailed are
				// dropped.
				final CMD reCmd = send(cmd, context, handler);
				if (reCmd == null) throw new RuntimeException("连接超时");
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.onSuccess(reCmd);
						} catch (Exception e) {
							try {
								listener.onFailed(e);
							} catch (Exception e1) {
							}
						}
					}
				});
			} catch (final Exception e) {
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.onFailed(e);
						} catch (Exception e1) {

						}
					}
				});
			}
		}
	}

	/**
	 * Same flow as sendNoLimit, written as an anonymous thread started per call.
	 */
	public synchronized void send_bak(final CMD cmd, final Context context,
			final Handler handler, final OnCmdRequestListener listener) {
		new Thread() {
			public void run() {
				try {
					final CMD reCmd = send(cmd, context, handler);
					if (reCmd == null) throw new RuntimeException("连接超时");
					handler.post(new Runnable() {
						public void run() {
							try {
								listener.onSuccess(reCmd);
							} catch (Exception e) {
								try {
									listener.onFailed(e);
								} catch (Exception e1) {
								}
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							try {
								listener.onFailed(e);
							} catch (Exception e1) {

							}
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 异步发送请求指令到服务器 错误不显示错误提示
	 * 
	 * @param cmd
	 *            发送到服务器的指令
	 * @param listener
	 *            OnCmdRequestListener监听器 监听请求返回的指令
	 */
	public synchronized void send_no_alert(final CMD cmd,
			final Context context, final Handler handler,
			final OnCmdRequestListener listener) {
		// A separate executor, so silent requests do not queue behind ones waiting in poolTemp.
		poolTemp1.execute(new sendNoAlertThread(cmd, context, handler, listener));
	}
	
	private class sendNoAlertThread extends Thread {
		final CMD cmd;
		final Context context;
		final Handler handler;
		final OnCmdRequestListener listener;

		public sendNoAlertThread(final CMD cmd, final Context context,
				final Handler handler, final OnCmdRequestListener listener) {
			this.cmd = cmd;
			this.context = context;
			this.handler = handler;
			this.listener = listener;
		}

		@Override
		public void run() {

			try {
				final CMD reCmd = send_no_alert(cmd);
				if (reCmd == null) throw new RuntimeException("连接超时");
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.onSuccess(reCmd);
						} catch (Exception e) {
							try {
								listener.onFailed(e);
							} catch (Exception e1) {
							}
						}
					}
				});
			} catch (final Exception e) {
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.onFailed(e);
						} catch (Exception e1) {

						}
					}
				});
			}
		}
	}

	/**
	 * Per-call thread form of the listener send_no_alert, with the same null-to-failure and
	 * callback handling.
	 */
	private void send_no_alert_bak(final CMD cmd, final Handler handler,
			final OnCmdRequestListener listener) {
		new Thread() {
			public void run() {
				try {
					final CMD reCmd = send_no_alert(cmd);
					if (reCmd == null) throw new RuntimeException("连接超时");
					handler.post(new Runnable() {
						public void run() {
							try {
								listener.onSuccess(reCmd);
							} catch (Exception e) {
								try {
									listener.onFailed(e);
								} catch (Exception e1) {
								}
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							try {
								listener.onFailed(e);
							} catch (Exception e1) {

							}
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 上报事件,服务器返回type为1时弹出提示
	 * 
	 * @param type
	 * @param mark
	 * @param opid
	 */
	public void JMEvent(final int type, final int mark, final int opid,
			final Context context, final Handler handler) {
		// Sends type, mark and opid as strings under url JMEvent; only a reply of type 1 shows its
		// response text in an alert, and every other outcome, including null, is ignored.
		new Thread() {
			@Override
			public void run() {
				CMD cmd = new CMD();
				cmd.request.put("type", String.valueOf(type));
				cmd.request.put("mark", String.valueOf(mark));
				cmd.request.put("opid", String.valueOf(opid));
				cmd.url = "JMEvent";
				try {
					cmd = send_no_alert(cmd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cmd != null && cmd.type == 1) {
					final String msg = cmd.response;
					handler.post(new Runnable() {
						public void run() {
							try {
								MyView.showAlertView(
										context.getApplicationContext(), msg,
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
											}
										});
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}.start();

	}

	/**
	 * 服务器返回请求指令编号查询
	 * 
	 * @param id
	 * @return cmd
	 */
	public static CMD get_response_from_server_CMD_byId(int id) {
		// Linear scan that removes the first match, so each reply is delivered once; with
		// duplicate ids, the earliest is taken and later ones stay queued.
		CMD cmd = null;
		if (response_from_server == null) {
			return cmd;
		}
		try {
			for (int i = 0; i < response_from_server.size(); i++) {
				if (response_from_server.get(i).id == id) {
					cmd = response_from_server.get(i);
					response_from_server.remove(i);
					break;
				}
			}
		} catch (Exception e) {
			// Any error during the scan discards every queued reply, not just the one searched
			// for.
			response_from_server.clear();
		}

		return cmd;
	}

	public static void reset() {
		try {
			// Closing the socket makes the reader's blocked readLine fail, which leads GetMsg to
			// close and send MainActivity.cmdAutolog; when socket is already null, the exception
			// is caught and printed.
			socket.close();
			socket = null;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 获取服务器返回指令信息
	 * 
	 */
	static class GetMsg extends Thread {

		@Override
		public void run() {
			try {
				while (true) {
					// 解析出错时跳过该行继续读取,读取出错或连接关闭后重连
					try {
						String msg = null;
						// One JSON object per line; null from readLine means end of stream and
						// leaves the loop for close().
						while ((msg = in.readLine()) != null) {
							System.out.println("接收到服务器返回数据" + msg);
							CMD cmd = gson.fromJson(msg, CMD.class);
							// Created by the reader on the first line; until then senders see null
							// and keep polling.
							if (response_from_server == null) {
								response_from_server = new CopyOnWriteArrayList<CMD>();
							}
							// Lines with id -9999 are server pushes, never queued as replies:
							// UPDATE_VARS is forwarded to open DeviceWebviewActivity pages and
							// DeviceListFragmentNew, and UPDATE_ALERTS sets MenuActivity.time to
							// 0.
							if (cmd.id == -9999) {
								if ("UPDATE_VARS".equals(cmd.url)) {
									for (Activity a : ActivityList.activities) {
										if (a != null
												&& a instanceof DeviceWebviewActivity
												&& !a.isFinishing()) {
											((DeviceWebviewActivity) a)
													.updateVars(cmd.response);
										}
									}
									DeviceListFragmentNew.updateVar(cmd.response);
								} else if ("UPDATE_ALERTS".equals(cmd.url)) {
									System.out.println("新报警UPDATE_ALERTS");
									MenuActivity.time = 0;
								}
								continue;
							}
							response_from_server.add(cmd);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						// Errors other than IOException, such as bad JSON or a null result for a
						// blank line, skip to the outer loop and resume reading the same stream.
						e.printStackTrace();
						continue;
					}
					// Reached after end of stream or an IOException: close and end this thread,
					// since the reconnect in close starts a new reader.
					close();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void close() throws Exception {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before the resend so send(CMD) takes its connect path instead of writing to
			// the closed stream.
			socket = null;
			System.out.println("掉线了logcount=" + logcount);
			
			// Runs on this ending reader thread, blocking up to about 30 s for the reply; a
			// failure is printed by run's outer catch, and no further retry happens from here.
			TcpSocket.NewInstans().send(MainActivity.cmdAutolog);
		}
	}
}
