/*
 * Builds request commands for the control center and sends each one over the shared
 * ZnjjServerSocket connection, returning the reply CMD. Every method follows the same steps:
 * create a CMD, set url to the command name, put the arguments into its request map under fixed
 * keys, then call sendCommand. sendCommand blocks until a reply with the same id arrives or the
 * timeout passes. login alone hashes the password with encrypt first and passes an explicit 3000
 * ms timeout; the rest pass null and get the socket's 1500 ms default. Timeouts and send failures
 * surface as exceptions from sendCommand, never as a null result.
 */
package com.bradato.utils;

import com.bradato.model.CMD;

import java.security.MessageDigest;

public class ZnjjServerService {
	/**
	 * 登录功能
	 * 
	 * @param username
	 * @param password
	 * @param meid
	 *            安卓设备号（String）
	 * @param mac
	 *            安卓wifi的mac。mac字符格式应为：XX:XX:XX:XX:XX:XX
	 * @param isWifi
	 * @param config
	 * @param apkVersion
	 * @return
	 */
	public CMD login(String username, String password, String meid, String mac,
			String isWifi, String config, String apkVersion) throws Exception {
		// This CMD's id is read below to extend the password and again inside sendCommand to match
		// the reply, so the same instance must be the one sent.
		CMD cmd = new CMD();
		cmd.url = "login";
		cmd.request.put("name", username);
		// Appends the command id as decimal text before hashing, e.g. password "abc" with id 42
		// becomes "abc42", so the same password yields a different hash for each command id.
		password += cmd.id;
		// getBytes uses the platform default charset, so a non-ASCII password hashes to different
		// bytes where that default differs.
		byte[] bs = password.getBytes();
		String passwordStr = encrypt(bs);
		cmd.request.put("pwd", passwordStr);
		cmd.request.put("meid", meid);
		cmd.request.put("mac", mac);
		cmd.request.put("isWifi", isWifi);
		cmd.request.put("config", config);
		cmd.request.put("apkversion", apkVersion);
		// Passing 3000 ms lets login poll 31 times at 100 ms before timing out, against 16 polls
		// for the null default.
		return ZnjjServerSocket.getInstance().sendCommand(cmd, 3000);

	}

	/**
	 * 获取cdkey
	 * 
	 * @return
	 */
	public CMD getCDKEY() throws Exception {
		CMD cmd = new CMD();
		cmd.url = "getCDKEY";
		// A null timeout makes sendCommand fall back to 1500 ms; every method below except login
		// does the same.
		return ZnjjServerSocket.getInstance().sendCommand(cmd, null);
	}

	/**
	 * 查询DDNS的URL
	 * 
	 * @return
	 */
	public CMD getDDNSURL() throws Exception {
		CMD cmd = new CMD();
		cmd.url = "getDDNSURL";
		return ZnjjServerSocket.getInstance().sendCommand(cmd, null);
	}
	/**
	 * 移动控制中心提供用户账号查询设备分类接口
	 * @param name 用户名
	 * @return
	 * @throws Exception
	 */
	  public  CMD getDevClassByUser(String name) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getDevClassByUser";
			  // Only the user name is sent; getAreaByUser, getDeviceByUser and getScenes send this
			  // same single key under a different url.
			  cmd.request.put("name", name);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /**
		 * 根据用户查询当前能够操作的所有安防亭数据
		 * @param name 用户名
		 * @return
		 */
	  public   CMD getAreaByUser(String name) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getAreaByUser";
			  cmd.request.put("name", name);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /** 
		 * 移动控制中心提供用户账号查询所有设备接口
		 * @param name 用户名
		 * @return
		 * @throws Exception
		 */
	    public   CMD getDeviceByUser(String name) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getDeviceByUser";
			  cmd.request.put("name", name);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	    /**
		 * 移动中心发送接口
		 * @param name 用户名
		 * @return
		 * @throws Exception
		 */
	  public  CMD getScenes(String name) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getScenes";
			  cmd.request.put("name", name);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 移动中心提供查询摄像头功能接口
		   * @param name 同上
		   * @return
		   * @throws Exception
		   */
	  public   CMD getCameraList(String name) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getCameraList";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /**
	   * 查询行政区域报警状态 
	   * @param id
	   * @return
	   * @throws Exception
	   */
	   public  CMD getAreaState(String id) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getAreaState";
			  cmd.request.put("id", id);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	   /**
	    * 布撤防行政区域
	    * @param isDef
	    * @param id
	    * @return
	    * @throws Exception
	    */
	  public   CMD setAreaState(String id, String isDef) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "setAreaState";
			  cmd.request.put("id", id);
			  cmd.request.put("isDef", isDef);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /**
	   * 布撤防所有行政区域
	   * @return
	   * @throws Exception
	   */
	  public   CMD setAllAreaState() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "setAllAreaState";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /**
	   * 移动控制中心初始化设备接口
	   * @param undeviceId
	   * @return
	   * @throws Exception
	   */
	  public   CMD initWeb(String undeviceId) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "initWeb";
			  // undeviceId names the device here and in sendIns_NoParams, sendIns_Params and
			  // requestVar, always under the same key.
			  cmd.request.put("undeviceId", undeviceId);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /**
	   * 发送无参指令
	   * @param undeviceId
	   * @param conNumber
	   * @param insNumber
	   * @return
	   * @throws Exception
	   */
	  public   CMD sendIns_NoParams(String undeviceId,String conNumber,String insNumber) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "sendIns_NoParams";
			  cmd.request.put("undeviceId", undeviceId);
			  cmd.request.put("conNumber", conNumber);
			  // conNumber and insNumber travel as strings, so any numeric formatting is left to
			  // the caller.
			  cmd.request.put("insNumber", insNumber);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 发送带参指令
		   * @param undeviceId
		   * @param conNumber
		   * @param insNumber
		   * @param param1
		   * @param param2
		   * @param param3
		   * @param param4
		   * @param param5
		   * @return
		   * @throws Exception
		   */
	  public   CMD sendIns_Params(String undeviceId,String conNumber,String insNumber,String param1,String param2,String param3,String param4,String param5) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "sendIns_Params";
			  cmd.request.put("undeviceId", undeviceId);
			  cmd.request.put("conNumber", conNumber);
			  cmd.request.put("insNumber", insNumber);
			  // All five parameter keys are always put, even when a caller has fewer values to
			  // send.
			  cmd.request.put("param1", param1);
			  cmd.request.put("param2", param2);
			  cmd.request.put("param3", param3);
			  cmd.request.put("param4", param4);
			  cmd.request.put("param5", param5);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 推送设备变位信息指令
		   * @param type
		   * @param mark
		   * @param opid
		   * @return
		   * @throws Exception
		   */
	  public   CMD JMEvent(String type,String mark,String opid) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "JMEvent";
			  cmd.request.put("type", type);
			  cmd.request.put("mark", mark);
			  cmd.request.put("opid", opid);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
	  /**
	   * 查找最新一条警报信息接口
	   * @return
	   * @throws Exception
	   */
	  public   CMD getAlertNum() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getAlertNum";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 查询告警记录
		   * @return
		   * @throws Exception
		   */
		 public   CMD getAlertRocord2() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getAlertRocord2";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		 /**
		   * 查询告警详情接口
		  * @param id 状态记录ID，根据getAlertRocord2()中数据填入
		  * @return
		  * @throws Exception
		  */
		  public  CMD getAlertDetails2(String id) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getAlertDetails2";
			  cmd.request.put("id", id);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 警告信息修改为已确认接口
		   * @param id  状态id
		   * @param confirmuser 当前用户名
		   * @return 
		   * @throws Exception
		   */
		   public  CMD SureEventRecord2(String id,String confirmuser) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "SureEventRecord2";
			  cmd.request.put("id", id);
			  cmd.request.put("confirmuser", confirmuser);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		   /**
		    * 推送设备对应点位变量信息指令
		    * @param undeviceId
		    * @return
		    * @throws Exception
		    */
		    public   CMD requestVar(String undeviceId) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "requestVar";
			  cmd.request.put("undeviceId", undeviceId);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		    /**
		     * 获取组合开关
		     * @return
		     * @throws Exception
		     */
		    public   CMD getCombinIns() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getCombinIns";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
			/**
			 * 查询定时任务信息
			 * @return
			 * @throws Exception
			 */
			 public  CMD getDSs() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getDSs";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
			 /**
			  * 添加定时任务
			  * @param name
			  * @param hour
			  * @param min
			  * @param instructionID
			  * @return
			  * @throws Exception
			  */
			  public   CMD addDS(String name,String hour,String min,String instructionID) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "addDS";
			  cmd.request.put("name", name);
			  cmd.request.put("hour", hour);
			  cmd.request.put("min", min);//倒数第二个
			  // The instruction id goes out under the key insId, not under the parameter's name.
			  cmd.request.put("insId", instructionID);//最后一个
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
			 /**
			  * 停用或启用定时任务
			  * @param name
			  * @param enable
			  * @return
			  * @throws Exception
			  */
			  public  CMD changeDsState(String name,String enable) throws Exception {
			  CMD cmd = new CMD();
			  // Both enabling and disabling use the stopDS command; only the enable value tells
			  // the two apart.
			  cmd.url = "stopDS";
			  cmd.request.put("name", name);
			  cmd.request.put("enable", enable);

			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }

			/**
			 * 短信查询
			 * @param username
			 * @return
			 * @throws Exception
			 */
		  public  CMD getMsgList(String username) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getMsgList";
			  // This request uses the key username, unlike the name key of the user queries above.
			  cmd.request.put("username", username);
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 查询记录
		   * @param id
		   * @param begintime
		   * @param endtime
		   * @return
		   * @throws Exception
		   */
		    public  CMD getFormVarVal2(String id,String begintime,String endtime) throws Exception {
			  // begintime and endtime are forwarded as given; no format check is done here.
			  CMD cmd = new CMD();
			  cmd.url = "getFormVarVal2";
			  cmd.request.put("id", id);//点位ID
			  cmd.request.put("begintime", begintime);//开始时间
			  cmd.request.put("endtime", endtime);//结束时间
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		    /**
		     * 查找要查询的字段
		     * @param id
		     * @param begintime
		     * @param endtime
		     * @return
		     * @throws Exception
		     */
		    public  CMD getTableField(String id,String begintime,String endtime) throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "getTableField";
			  cmd.request.put("id", id);//点位ID
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }

			 /**
			  * app端 查询已启用的情景模式列表服务接口
			  * @return 
			  * @throws Exception
			  */
		  public  CMD queryActiveScenes() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "queryActiveScenes";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }
		  /**
		   * 查询设备厂商接口
		   * @return
		   * @throws Exception
		   */
		   public  CMD queryVendorInfo() throws Exception {
			  CMD cmd = new CMD();
			  cmd.url = "queryVendorInfo";
			  return ZnjjServerSocket.getInstance().sendCommand(cmd,null);
		  }

	//md5 加密
	public static String encrypt(byte[] source) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(source);

			byte tmp[] = md.digest();

			// An MD5 digest is always 16 bytes, so two hex characters per byte fill exactly 32
			// chars.
			char str[] = new char[16 * 2];

			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The byte is sign-extended to int before the shift, so & 0xf is needed to keep
				// only the high nibble: byte 0xA7 (-89) becomes 0xFFFFFFA7, >>> 4 gives
				// 0x0FFFFFFA, and & 0xf leaves 10, i.e. 'a'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];

				// Low nibble: 0xA7 & 0xf is 7, so this byte contributes the pair "a7".
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// login puts this result into the request without a null check.
		return s;
	}
	
}
