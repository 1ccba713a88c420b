/*
 * Holds fixed storage paths, media file extensions and the update endpoint as constants.
 * InitUserDir must run before UserImageDir, UserVideoDir or ThumbDir are used, because all three
 * start empty. It appends the same per-user folder name to each base directory.
 */
package com.garlatia.entity;

import com.garlatia.utils.PermissionUtil;

public class Config {
    /**
     * 设置文件保存路径
     */
    public static final String SETTING_PATH = "/sdcard/CamView/setting.dat";
    /**
     * 软件内存主文件夹
     */
    public static final String MEMORY_PATH = "/sdcard/CamView/";
    private static final String IMAGE_DIR = "/sdcard/CamView/Snap/";
    /**
     * Stays empty until InitUserDir sets it.
     */
    public static String ThumbDir = "";
    private static final String THUMB_DIR = "/sdcard/CamView/thumb/";
    private static final String VIDEO_DIR = "/sdcard/CamView/Video/";
    public static String UserImageDir = "";
    public static String UserVideoDir = "";
    public static final String VIDEO_EX = "mp4";
    public static final String IAMGE_EX = "jpeg";
    /**
     * log路径
     */
    public static final String LOG_PATH = "sdcard/CamView/device/";
    /**
     * 应用程序更新的URL
     */
    public static final String UPDATE_URL = "http://update.example/liveupdate.aspx?p=camapp_android";

    /**
     * APK路径
     */
    public static final String UPDATE_APK_PATH = "/sdcard/NewCamApp/UpdateAPK/";

    /**
     * APK的名字
     */
    public static final String UPDATE_APK_NAME = "update.apk";

    public static void InitUserDir(String packageName, String versionName, String commanId) {
        // Example: if getUserDirName returns "abc", UserImageDir becomes
        // "/sdcard/CamView/Snap/abc/", and the video and thumb folders get the same "abc/" suffix.
        UserImageDir = IMAGE_DIR + PermissionUtil.getUserDirName(packageName, versionName, commanId) + "/";
        UserVideoDir = VIDEO_DIR + PermissionUtil.getUserDirName(packageName, versionName, commanId) + "/";
        ThumbDir = THUMB_DIR + PermissionUtil.getUserDirName(packageName, versionName, commanId) + "/";
    }
}
