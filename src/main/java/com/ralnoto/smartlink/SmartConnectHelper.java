package com.ralnoto.smartlink;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SmartConnectHelper {

	/**
	 * Both static buffers are shared by every call to startSmartConnection and are overwritten on
	 * each call.
	 */
	private static byte[] ssidBytes = new byte[128]; // 128 字节缓存区
	private static byte[] passwordBytes = new byte[128]; // 128 字节缓存区

	/**
	 * 功        能：启动智能连接<br>
	 *
	 * @param ssid     输入参数 Wi-Fi SSID(网络名)；
	 * @param password 输入参数 Wi-Fi 密码；
	 * @return 输出参数 -1   ：SSID 为空<br>
	 * 		                其他：IoTManagerNative.StartSmartConnection 的返回值
	 */
	public static int startSmartConnection(String ssid, String password) {

		// 检测参数是否正确
		if ((ssid == null) || (ssid.length() <= 0)) {
			// Only the SSID is required. A null or empty password still goes ahead.
			return -1;
		}

		// The second buffer carries "2" followed by the password. With a null or empty password it
		// holds just "2".
		String strPropPassword = "" + 2; // 属性字符串以 2 开头
		if ((password != null) && (password.length() > 0)) {
			strPropPassword += password; // 设置 Wi-Fi 密码
		}
		byte[] tSSID = null;
		try {
			tSSID = ssid.getBytes("GBK"); // 将字符串转换为字节数组
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		byte[] tPropPassword = null;
		try {
			tPropPassword = strPropPassword.getBytes("GBK"); // 将字符串转换为字节数组
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		int tLen = 0;
		int tPropLen = 0;

		if (ssid != null) {
			// The length passed is twice the character count, not the GBK byte count. A
			// 3-character SSID passes 6.
			tLen = ssid.length() * 2;
		}
		if (strPropPassword != null) {
			tPropLen = strPropPassword.length() * 2;
		}

		// Clearing first means bytes from a longer earlier value never trail the new one.
		Arrays.fill(ssidBytes, (byte) 0); // 全部覆盖为 0
		Arrays.fill(passwordBytes, (byte) 0); // 全部覆盖为 0

		System.arraycopy(tSSID, 0, ssidBytes, 0, tSSID.length); // 把字节从 tSSID 拷贝到 ssidBytes
		System.arraycopy(tPropPassword, 0, passwordBytes, 0, tPropPassword.length); // 把字节从 tPropPassword 拷贝到 passwordBytes

		System.out.println("IoTManagerNative.StartSmartConnection: " + ssid); // 在 LogCat 中输出信息 StartSmartConnection: ssid
		// Any running session is stopped before the new one is started.
		IoTManagerNative.StopSmartConnection(); // 停止智能连接
		System.out.println("IoTManagerNative.StartSmartConnection: 2"); // 在 LogCat 中输出信息 StartSmartConnection: 2
		return IoTManagerNative.StartSmartConnection(ssidBytes, tLen, passwordBytes, tPropLen, (byte) 0); // 启动智能连接
	}

	/**
	 * 功        能：停止智能连接<br>
	 *
	 * @return 输出参数 IoTManagerNative.StopSmartConnection 的返回值
	 */
	public static int stopSmartConnection() {
		return IoTManagerNative.StopSmartConnection();
	}

}
