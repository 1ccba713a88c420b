package com.garlatia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;

import com.Player.Source.TAlarmSetInfor;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.json.AlertOption;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept in files, and what the app tells the servers about the phone.
 */
public class CacheUtil {

    private static final int QR_SIZE = 400;

    /**
     * Writes a Serializable object (e.g. the NodeMemory) to the file, making its folder.
     */
    public static void saveObject(Object object, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object readObject(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The NodeMemory saveObject wrote there, or null.
     */
    public static NodeMemory readNodeMemory(String path) {
        Object object = readObject(path);
        return object instanceof NodeMemory ? (NodeMemory) object : null;
    }

    public static void saveAlertOption(AlertOption option, String path) {
        saveObject(option, path);
    }

    /**
     * The alert options saved there, or the defaults (all off) when there are none.
     */
    public static AlertOption readAlertOption(String path) {
        Object object = readObject(path);
        return object instanceof AlertOption ? (AlertOption) object : new AlertOption();
    }

    /**
     * The SIM's subscriber id, or null without one or without the permission to read it.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";" + getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A QR code of the text, or null when it cannot be encoded.
     */
    public static Bitmap createQrBitmap(String text) {
        try {
            return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Pushes reach the phone: the device has push set and the app may show notifications.
     */
    public static boolean isPushEnabled(Context context, TAlarmSetInfor info) {
        return info.bIfSetAlarm == 1 && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
