/*
 * Helpers for runtime permissions, connection type, locale, traffic counters kept in preferences,
 * user folder names, and loading bitmaps or text from files or HTTP. The permission checks read
 * the manifest's requested list through requestedPermissions. loadBitmap and httpGet share
 * download and readAll, which read a whole stream into memory and close it.
 */
package com.garlatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Permission, network, locale, traffic count, bitmap and HTTP helpers.
 */
public class PermissionUtil {

    /**
     * Side of the square thumbnail in pixels; getImageThumbnail also caps decoding at four times
     * this area.
     */
    private static final int THUMBNAIL_SIZE = 160;

    /**
     * 1 when granted, 0 when not granted but it may be asked for, -1 when it cannot be granted
     * (the manifest does not request it).
     */
    public static int checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        // When not granted, the answer depends only on the manifest: a permission it does not list
        // gives -1.
        return requestedPermissions(context).contains(permission) ? 0 : -1;
    }

    /**
     * Asks for the dangerous permissions of the manifest that are not granted yet.
     */
    public static void checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<String>();
        PackageManager pm = activity.getPackageManager();
        for (String permission : requestedPermissions(activity)) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // The mask keeps only the base protection level, so extra flags cannot hide a
                // dangerous permission; normal permissions are granted at install and are never
                // asked for here.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                        && checkPermission(activity, permission) != 1) {
                    missing.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not a platform permission
            }
        }
        if (!missing.isEmpty()) {
            // Request code 1 returns in the activity's onRequestPermissionsResult; nothing is
            // asked when every dangerous permission is already granted.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
        }
    }

    private static List<String> requestedPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The array is null when the manifest requests nothing; the empty list then makes
            // checkPermission answer -1 for anything not granted.
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only the active network is tested, so a connected Wi-Fi that is not the active network
        // answers false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isEthernetConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isChineseLocale(Context context) {
        // Only the language is compared, so every Chinese region variant counts.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * The demo list is asked for in the app's primary language (Chinese) or else in English.
     */
    public static boolean isPrimaryMode(Context context) {
        return isChineseLocale(context);
    }

    /**
     * Adds a session's bytes to the day, month and history counts; the day and month counts
     * start again from zero on a new day or month.
     */
    public static void saveDataCount(Context context, long bytes) {
        Date now = new Date();
        // The day becomes the number yyyyMMdd, and dividing by 100 drops the day digits to leave
        // yyyyMM as the month.
        int day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
        int month = day / 100;
        // A stored day that differs from today drops the old total: 500 bytes saved on another day
        // plus 200 now stores 200, not 700.
        long dayData = PrefUtils.getInt(context, PreferenceUtils.DAY, 0) == day
                ? PrefUtils.getLong(context, PreferenceUtils.DAY_DATA, 0L) : 0L;
        long monthData = PrefUtils.getInt(context, PreferenceUtils.MONTH, 0) == month
                ? PrefUtils.getLong(context, PreferenceUtils.MONTH_DATA, 0L) : 0L;
        PrefUtils.putInt(context, PreferenceUtils.DAY, day);
        PrefUtils.putInt(context, PreferenceUtils.MONTH, month);
        PrefUtils.putLong(context, PreferenceUtils.DAY_DATA, dayData + bytes);
        PrefUtils.putLong(context, PreferenceUtils.MONTH_DATA, monthData + bytes);
        // The history total is not reset here; it grows by every session's bytes.
        PrefUtils.putLong(context, PreferenceUtils.HISTORY_DATA, PrefUtils.getLong(context, PreferenceUtils.HISTORY_DATA, 0L) + bytes);
    }

    /**
     * The folder name of a user's snapshots and videos: the non-empty parts joined by "_", with
     * characters a path cannot hold replaced.
     */
    public static String getUserDirName(String server, String user, String id) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{server, user, id}) {
            // Null and empty parts are skipped, so no leading, doubled or trailing underscores
            // appear.
            if (part != null && part.length() > 0) {
                name.append(name.length() > 0 ? "_" : "").append(part);
            }
        }
        // Anything other than letters, digits, dot, underscore, @ or hyphen becomes an underscore,
        // so "srv", "user 1" and "" give "srv_user_1".
        return name.toString().replaceAll("[^A-Za-z0-9._@-]", "_");
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A picture from an http(s) URL or a file, scaled down by powers of two to at most maxPixels.
     */
    public static Bitmap loadBitmap(String urlOrPath, int maxPixels) {
        byte[] data;
        try {
            // Text starting with http, including https, is downloaded; anything else is read as a
            // local file path.
            data = urlOrPath.startsWith("http") ? download(urlOrPath) : readFile(urlOrPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // Traced for a 1600x1200 image with a cap of 102400: scale 1 gives 1920000, 2 gives
        // 480000, 4 gives 120000, and 8 gives 200x150 = 30000, which fits. The long cast makes the
        // multiplication run in 64 bits.
        while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) > maxPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap getImageThumbnail(String path) {
        Bitmap bitmap = loadBitmap(path, THUMBNAIL_SIZE * THUMBNAIL_SIZE * 4);
        // The image is first decoded small, then extractThumbnail scales and center-crops it to a
        // square.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    }

    /**
     * The body of a GET answer, or null when the request fails.
     */
    public static String httpGet(String url) {
        try {
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(download(url), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits on connecting and on each read make a silent server end in an
        // IOException instead of a hang.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // For HTTP error statuses getInputStream throws, so callers receive null for those
            // answers.
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFile(String path) throws IOException {
        return readAll(new java.io.FileInputStream(path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read blocks until at least one byte arrives and returns -1 at the end of the stream,
            // which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, so readFile leaves no file open.
            in.close();
        }
    }
}
