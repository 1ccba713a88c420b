/*
 * Holds process-wide settings as mutable static fields that other classes read and overwrite, such
 * as login state, server addresses, storage paths and the alarm duration that formatDuration
 * prints.
 */
package com.garlatia.utils;

import com.garlatia.entity.PlayNode;

/**
 * 全局配置
 */
public class AppConfig {
    public static String token = "";
    public static PlayNode currentNode;
    public static String serverName = "";
    public static String imsi = "";
    public static String serverAddress = "cloud.example:8300";    /*本地服务器地址*/
    /**
     * Copied once when the class is initialised; later changes to serverAddress do not reach it.
     */
    public static String currentServerAddress = serverAddress;
    public static String backupServerIp = "203.0.113.26";
    public static int serverPort = 8300;
    public static String accountId = "";
    public static String password = "";
    public static String versionName = "";
    public static String productId = "com.eyeview";                 /*the update query's product and channel*/
    public static String channelCode = "default";
    public static String loginPassword = "";
    public static String loginName = "";
    public static int loginType = 0;
    public static String apiKey = "YOUR_API_KEY";              /*API key*/
    public static boolean rememberPassword = false;
    public static int alarmDurationMs = 0;
    public static boolean isRecording = false;

    /**
     * Fixed paths; unlike AlarmListLoader's file they are not built from the running package name.
     */
    public static String localConfigPath = "//data//data//com.example.app//ConfigXml.xml";                    /*用户配置文件存放路径*/
    public static String localNodeListPath = "//data//data//com.example.app//NodelistXml.xml";                  /*节点列表存放路径*/
    public static String nodeListFileName = "NodelistXml.xml";
    public static String configFileName = "ConfigXml.xml";

    public static boolean isLoggedIn = false;

    public static String lastError = "";

    public static String serverHost = "cloud-server.example",
            serverKey = "YOUR_SERVER_KEY",
            defaultUser = "admin",
            defaultPassword = "";
    //本地图片存储位置
    public static String snapshotDir = "sdcard/snapshot";
    //本地录像文件存储位置
    public static String recordDir = "sdcard/videorecord";
    public static final byte messageTypeA = 0x11;
    public static final byte messageTypeB = 0x12;
    public static final byte messageTypeC = 0x13;
    public static final byte messageTypeD = 0x14;
    public static final byte messageTypeE = 0x15;

    /**
     * Formats alarmDurationMs as minutes and seconds without zero padding; for example 125000 ms
     * gives 125000 / 60000 = 2 and (125000 % 60000) / 1000 = 5, so "2:5"; leftover milliseconds
     * are dropped.
     */
    public static String formatDuration() {
        return (alarmDurationMs / (60 * 1000)) + ":" + ((alarmDurationMs % (60*1000)) / 1000);
    }
}
