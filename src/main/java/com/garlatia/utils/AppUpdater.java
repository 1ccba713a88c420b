/*
 * Checks for a newer app build and, if the user agrees, downloads the package and hands it to the
 * system installer. run queries the version on this thread and posts the result to handler, which
 * shows the update dialog or an optional no-update toast. Accepting starts download on another
 * thread, which posts progress back to the same handler and ends in installApk. installApk refuses
 * files outside external storage or signed differently from the installed app. A required update
 * (iUpRequire 2) that the user declines or cancels ends the process.
 */
package com.garlatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;
import com.eyeview.R;
import com.garlatia.entity.Show;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class AppUpdater extends Thread {
    public final int MSG_SHOW_PROMPT = 2;
    public final int MSG_UPDATE_PROGRESS = 3;
    /**
     * Static, so the most recently constructed updater's context is used by every instance; it
     * must be an Activity because the code casts it to call finish().
     */
    public static Context context;
    private ProgressBar progressBar;//添加进度条
    private TextView percentText;
    /**
     * Last percentage written by the download thread and read by handler on its own thread.
     */
    private int progress;
    private Dialog progressDialog;// 进度条对话框

    private String productId;
    private int versionCode;
    TNewVerInfo newVerInfo;
    private PlayerClient playerClient;
    /**
     * When false, a check that finds no update stays silent.
     */
    boolean showNoUpdateToast;
    public boolean cancelled = false;
    String channelCode;
    /**
     * Only set by the second constructor; it makes run wait four seconds before querying.
     */
    boolean delayStart;

    public AppUpdater(Context context, String product_id, int version_code, String channel_code, PlayerClient playerClient, boolean showNoUpdateToast) {
        this.showNoUpdateToast = showNoUpdateToast;
        this.context = context;
        this.productId = product_id;
        this.versionCode = version_code;
        this.channelCode = channel_code;
        this.playerClient = playerClient;
        newVerInfo = new TNewVerInfo();
    }

    public AppUpdater(Context context, String product_id, int version_code, String channel_code, PlayerClient playerClient, boolean showNoUpdateToast, boolean delayStart) {
        this.delayStart = delayStart;
        this.showNoUpdateToast = showNoUpdateToast;
        this.context = context;
        this.productId = product_id;
        this.versionCode = version_code;
        this.channelCode = channel_code;
        this.playerClient = playerClient;
        newVerInfo = new TNewVerInfo();
    }

    protected Boolean runInBackground(Void... params) {
        return true;
    }

    @Override
    public void run() {
        // An interrupted sleep is logged and the check goes ahead at once.
        if (delayStart) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.w("版本更新", "版本更新标识" + productId + "," + versionCode + "," + channelCode + "," + AppConfig.token);
        // With no channel code the check stops here and no dialog or toast is shown.
        if (TextUtils.isEmpty(channelCode)) {
            return;
        }

        // Blocking query made on this thread; its result is shown through handler.
        newVerInfo = playerClient.QueryNewVerInfoEx(productId, versionCode, 3, channelCode, AppConfig.token);

        // Null info, iUpRequire 0 or a version string containing "v2.3.2" counts as no update;
        // arg2 0 then gives the no-update toast when showNoUpdateToast is set.
        if (newVerInfo == null || newVerInfo.iUpRequire == 0 || newVerInfo.sNewVerNo.contains("v2.3.2")) {
            Log.w("版本更新", "没有版本更新");
            handler.sendMessage(Message.obtain(handler, MSG_SHOW_PROMPT, 0, 0));
        } else {
            Log.w("版本更新", "版本更新标识:" + newVerInfo.iUpRequire);
            handler.sendMessage(Message.obtain(handler, MSG_SHOW_PROMPT, 0, newVerInfo.iUpRequire));
        }
    }

    /**
     * Created when the updater is constructed, so it uses that thread's Looper; the no-argument
     * Handler constructor throws on a thread without one, and the dialogs it opens need the UI
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROMPT:
                    showUpdateDialog(msg.arg2 != 0);
                    break;
                case MSG_UPDATE_PROGRESS:
                    progressBar.setProgress(progress);
                    percentText.setText(progress + "%");
                    // Reaching 99% closes the dialog, releases the player client and finishes the
                    // activity; the install step is posted separately once the download completes.
                    if (progress >= 99) {
                        progressDialog.dismiss();
                        Activity parentActivity = (Activity) context;
                        playerClient.RealseClient();
                        parentActivity.finish();
                    }
                    break;
            }
        }

    };


    /**
     * result is true when run saw a non-zero iUpRequire; both dialogs are non-cancelable, so the
     * user has to pick a button.
     */
    protected void showUpdateDialog(Boolean result) {
        if (result) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.version_new))
                    .setMessage("" + newVerInfo.sUpPromptMsg)
                    .setPositiveButton(R.string.version_updata, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset so a new download after an earlier cancel is not stopped
                            // straight away.
                            cancelled = false;
                            LayoutInflater inflater = LayoutInflater.from(context);
                            progressDialog = new Dialog(context, R.style.progress_Dialog);
                            progressDialog.setCancelable(false);
                            View v = inflater.inflate(R.layout.pop_progress_layout, null);
                            progressBar = v.findViewById(R.id.progressBar1);
                            percentText = v.findViewById(R.id.tv_percent);
                            progressBar.setMax(100);
                            Button cancel = v.findViewById(R.id.btn_cancel);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.dismiss();
                            /*取消强制更新  SDK停止通话通信退出应用程序*/
                                    cancelled = true;
                                    // Cancelling an optional update only stops the download; for a
                                    // required one it also releases the client, finishes the
                                    // activity and kills the process.
                                    if (newVerInfo.iUpRequire == 2) {
                                        Activity parentActivity = (Activity) context;
                                        playerClient.RealseClient();
                                        parentActivity.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }
                            });

                            progressDialog.setContentView(v);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // An empty download address only shows a failure toast; the progress
                            // dialog is never shown.
                            if ("".equals(newVerInfo.sUpDownLinkAddr)) {
                                Log.d("url",newVerInfo.sUpDownLinkAddr);
                                Show.toast(context,R.string.update_fail);
                            } else {
                                progressDialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        download();
                                    }
                                }.start();
                            }
                        }
                    })
                    .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining an optional update just closes the dialog; declining a
                            // required one quits the app.
                            if (newVerInfo.iUpRequire == 2) {
                                cancelled = true;
                                dialog.dismiss();
                                Activity parentActivity = (Activity) context;
                                playerClient.RealseClient();
                                parentActivity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        }
                    }).show();

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

        } else {
            if (showNoUpdateToast) {
                Show.toast(context, R.string.version_noupdata);
            }
        }


    }

    /**
     * Fetches sUpDownLinkAddr to sFileName under the external storage root, where installApk
     * looks, posting the percentage as it goes; a cancel stops it and a failure says so.
     */
    void download() {
        File file = new File(Environment.getExternalStorageDirectory(), newVerInfo.sFileName);
        try {
            URLConnection connection = new URL(newVerInfo.sUpDownLinkAddr).openConnection();
            // -1 when the server gives no length, in which case no progress is posted.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Stops at end of stream or once the cancel button sets cancelled; a cancel leaves
                // the partial file in place.
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Posts only when the whole percentage changes; with a 1,000,000-byte file,
                    // 8192 bytes give 0% and no post, while 16384 bytes give 1%.
                    if (length > 0 && done * 100 / length != progress) {
                        progress = (int) (done * 100 / length);
                        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                }
            }
        } catch (IOException e) {
            // Shown through handler because the dialog and toast must be touched on its thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Show.toast(context, R.string.update_fail);
                }
            });
            return;
        }
        // try-with-resources has already closed both streams here, so the installer sees the
        // complete file.
        if (!cancelled) {
            onDownloadFinished();
        }
    }

    public void onDownloadFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                installApk();
            }
        });
    }

    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File baseDir = Environment.getExternalStorageDirectory();
        File file = new File(baseDir, newVerInfo.sFileName);
        // The path download wrote is checked again: a sFileName that resolves outside external
        // storage, for example through "..", or an archive not signed like this app gets a failure
        // toast instead of the installer.
        if (!isInsideDir(baseDir, file) || !isSignedAsInstalledApp(file)) {
            Show.toast(context, R.string.update_fail);
            return;
        }
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "/sdcard2/x.apk" from matching a base
            // of "/sdcard"; a path that cannot be resolved counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isSignedAsInstalledApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            // The archive must parse, carry signatures and use this app's package name.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signature arrays must match element by element in the same order, and an installed
            // app with no signatures never matches.
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing installed package counts as a mismatch.
            return false;
        }
    }
}
