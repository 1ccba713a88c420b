/*
 * Loads the account's alarm list from the cloud and turns each alarm into a MessageInfo named
 * after its matching local device. Read state is kept across runs by merging with an XML file in
 * the app's data directory and then rewriting it. loadAlarms shows a progress dialog and starts
 * the asynchronous query. Its handler runs handleAlarmResponse on success, then reports the unread
 * count and closes the dialog. Cloud thumbnail URLs come later through fetchCloudImages, which
 * fills in the same MessageInfo objects and then signals OnImagesLoadedListener.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.response.AlarmInfo;
import com.Player.web.response.CloudFiles;
import com.Player.web.response.ResponseBatchQueryFileUrl;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.AlarmSyncCallbacks;
import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.util.ArrayList;
import java.util.List;

public class AlarmListLoader {

    private ArrayList<MessageInfo> alarmList;
    Context context;
    /**
     * Sent to the listener after each query; a failed query leaves the value from the last
     * successful one.
     */
    int unreadCount = 0;
    private AppMain appMain;
    ProgressMessageDialog progressDialog;
    AlarmSyncCallbacks.AlarmCountListener listener;
    OnImagesLoadedListener callback;
    /**
     * Static, so every loader shares it; the constructor replaces the relative default with a path
     * under the running package's data directory.
     */
    public static String alarmFilePath = "AlarmList.xml";
    String customName;

    public AlarmListLoader(Context context, AlarmSyncCallbacks.AlarmCountListener listener, OnImagesLoadedListener callback) {
        appMain = (AppMain) context.getApplicationContext();
        this.listener = listener;
        this.callback = callback;
        alarmFilePath = "//data//data//" + context.getPackageName() + "//AlarmList.xml";
        this.context = context;
        customName = context.getResources().getString(R.string.custom_name);
    }

    /**
     * 查询云增强图片
     *
     * @param imgFile_ids
     * @param msglist
     */
    @SuppressLint("HandlerLeak")
    public void fetchCloudImages(List<String> imgFile_ids, final List<MessageInfo> msglist) {
        // With no cloud-sourced image ids nothing is queried and the callback never fires.
        if (imgFile_ids.size() > 0) {
        /*查询该图片表示的ID  URL  img*/
            ClientCore.getInstance().batchCloudQueryFileURL(imgFile_ids.toArray(new String[0]), 0, 1, "", new Handler() {
                public void handleMessage(Message msg) {
                    final ResponseBatchQueryFileUrl response = (ResponseBatchQueryFileUrl) msg.obj;
                    if (response != null && response.h != null && response.h.e == 200) {
                        // Each returned file is matched against every message by link image id, so
                        // alarms sharing one image all get its URL; a non-200 reply leaves
                        // thumbnails unset and skips the callback.
                        for (CloudFiles files : response.b.file_list) {
                            for (MessageInfo message : msglist) {
                                if (message.getLink_img_id().equals(files.file_id)) {
                                    message.setAlarm_small_image(files.url);
                                }
                            }
                        }
                        if (callback != null)
                            callback.onImagesLoaded();
                    }
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    public void loadAlarms() {
        progressDialog = new ProgressMessageDialog(context);
        progressDialog.show();
        alarmList = new ArrayList<>();
        ClientCore.getInstance().queryAlarmList(new Handler() {
            public void handleMessage(Message msg) {
                ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;

                if (response != null && response.h != null) {
                    if (response.h.e == 200) {
                        handleAlarmResponse(response);
                    } else {
                        Log.e("queryAlarm", " 查询报警失败!code=" + response.h.e);
                    }
                } else {
                    Log.e("queryAlarm", " 查询报警失败! error=" + msg.what);
                }

                // Runs on success and failure alike, so the listener hears back once per query;
                // the first argument is always 0.
                if (listener != null) {
                    listener.onCountChanged(0, unreadCount);
                }

                progressDialog.dismiss();
                super.handleMessage(msg);
            }

        });
    }

    /**
     * Rebuilds alarmList from the response, merges saved read flags, recounts unread entries, then
     * saves and publishes the list.
     */
    void handleAlarmResponse(ResponseQueryAlarm response) {
        alarmList.clear();

        AlarmInfo[] alarms = response.b.alarms;
        if (alarms != null) {
            for (int i = 0; i < alarms.length; i++) {
                Log.d("AlarmTest", "alarm[" + i + "] = " + alarms[i].toString());

                MessageInfo info = new MessageInfo(context, alarms[i]);
                // An alarm is only added when the app has a device list; it takes the name of the
                // first node whose non-empty device id equals its dev_id, otherwise no name is set
                // here.
                List<PlayNode> nodes = appMain.getPlayNodes();
                if (nodes != null) {
                    for (int j = 0; j < nodes.size(); j++) {
                        PlayNode node = nodes.get(j);
                        if (TextUtils.isEmpty(node.node.sDevId)) {
                            continue;
                        }

                        if (node.node.sDevId.equals(alarms[i].dev_id)) {
                            info.setName(node.getName());
                            break;
                        }
                    }
                    info.setLink_img_id(alarms[i].link_img_id);
                    Log.i("pushtest", "querySuccess msg.small_img = " + info.getAlarm_small_image());
                    alarmList.add(info);
                }
            }

            // Only alarms with file_source_type 1 and a non-empty link image id are looked up;
            // their URLs arrive after this method has already saved and published the list.
            if (alarmList.size() > 0 && alarms.length > 0) {
                List<String> imgFile_ids = new ArrayList<>();
                for (final AlarmInfo alarm : alarms) {
                    if (alarm.file_source_type == 1) {
                        if (!TextUtils.isEmpty(alarm.link_img_id)) {
                            imgFile_ids.add(alarm.link_img_id);
                        }
                    }
                }
                fetchCloudImages(imgFile_ids, alarmList);
            }
        }

        // Read flags from the last save are copied onto alarms with the same id; for example, if
        // the file marks alarm A as read and the server returns A and a new alarm B, A stays read
        // and B keeps the flag it was built with.
        List<MessageInfo> messages = ListFileReader.readMessages(AlarmListLoader.alarmFilePath);
        for (int i = 0; i < messages.size(); i++) {
            MessageInfo msg = messages.get(i);
            for (int j = 0; j < alarmList.size(); j++) {
                MessageInfo perMsg = alarmList.get(j);
                if (msg.getAlarmId().equals(perMsg.getAlarmId())) {
                    perMsg.setNew(msg.isNew());
                    break;
                }
            }
        }

        // Rebuilt from scratch so repeated queries do not add up.
        if (unreadCount > 0)
            unreadCount = 0;
        for (MessageInfo info : alarmList) {
            if (info.isNew())
                unreadCount++;
        }

        ListFileWriter.writeMessages(alarmFilePath, alarmList);
        // An empty result is still saved but not handed to AppMain; the user gets a no-data toast
        // instead.
        if (alarmList.size() > 0) {
            appMain.setPushMessages(alarmList);
        } else {
            Show.toast(context, R.string.nodataerro);
        }
    }

    /**
     * Called on the handler's thread once a successful image URL query has updated the messages.
     */
    public interface OnImagesLoadedListener {
        void onImagesLoaded();
    }
}
