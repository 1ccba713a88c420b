package com.garlatia.utils;

public class AppConfig2 {
	public static String serverHost = "cloud-server.example",
			serverKey = "YOUR_SERVER_KEY",
			defaultUser = "admin",
			defaultPassword = "";
	
	
	 
 	public static int serverPort = 8300;
	//本地图片存储位置
	public static String snapshotDir = "sdcard/snapshot";
	//本地录像文件存储位置
	public static String recordDir = "sdcard/videorecord";
	public static final byte messageTypeA = 0x11;
	public static final byte messageTypeB = 0x12;
	public static final byte messageTypeC = 0x13;
	public static final byte messageTypeD = 0x14;
	public static final byte messageTypeE = 0x15;
}
