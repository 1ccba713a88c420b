/*
 * Shows the application's alarm push messages and lets the user pull to reload them, tap one to
 * mark it read, or long-press one to delete it on the server. The shown list is
 * app.getPushMessages(). Each path that changes it (loader callbacks, the read flag, server
 * deletion) ends by passing that list to the adapter again through refreshList or setMessages.
 * Deletion works in two stages: a server response handler edits the shared list and posts
 * MSG_DELETE_OK or MSG_DELETE_FAILED, and the fragment's own handler then dismisses the progress
 * dialog and shows a toast.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.AlarmSyncCallbacks;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.PullListView;
import com.garlatia.utils.AlarmListLoader;
import com.garlatia.utils.ListFileWriter;

import java.util.List;

public class AlarmEventFragment extends Fragment implements View.OnClickListener {

    /**
     * Result codes that deleteAlarm's response handlers post to handler; OK also refreshes the
     * list.
     */
    protected static final int MSG_DELETE_OK = 1;
    protected static final int MSG_DELETE_FAILED = 2;

    public AppMain app;
    PullListView listView;
    com.garlatia.adapter.AlarmEventAdapter adapter;
    com.garlatia.ui.component.ProgressMessageDialog deleteDialog, loadingDialog;
    List<MessageInfo> messages;

    private View rootView;
    private Activity activity;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * fragment. It dismisses deleteDialog without a null check, which works because deleteAlarm
     * creates and shows that dialog before any response can post here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            deleteDialog.dismiss();
            switch (msg.what) {
                case MSG_DELETE_OK:
                    refreshList();
                    Show.toast(activity, R.string.delete_success);
                    break;
                case MSG_DELETE_FAILED:
                    Show.toast(activity, R.string.delete_failed);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every later callback uses activity and app, so they must be captured before the view is
        // built.
        activity = getActivity();
        app = (AppMain) activity.getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is built once and kept. A view that still has a parent cannot be added
        // to another container, so it is detached from its old parent before being returned.
        if (rootView == null) {
            initView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fg_alarm_event, container, false);
        listView = rootView.findViewById(R.id.lvLive);

        // The adapter starts without data; rows appear once refreshList or an item click passes it
        // the push message list.
        adapter = new com.garlatia.adapter.AlarmEventAdapter(activity);

        listView.setAdapter(adapter);

        //用于设置下拉刷新监听器
        listView.setonRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");
                // Each pull builds a new loader. The count callback ends the pull animation and
                // rebinds the list, and the image callback rebinds it again once images finish
                // loading.
                AlarmListLoader loader = new AlarmListLoader(activity, new AlarmSyncCallbacks.AlarmCountListener() {

                    @Override
                    public void onCountChanged(int messageCount, int alarmCount) {
                        Log.i("showNumber", "msg:" + messageCount + "" + ",   alarm=" + alarmCount);
                        listView.onRefreshComplete();
                        refreshList();
                    }
                }, new AlarmListLoader.OnImagesLoadedListener() {
                    @Override
                    public void onImagesLoaded() {
                        refreshList();
                    }
                });
                loader.loadAlarms();

            }
        });

        // 设置长按事件监听器
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                Log.w("onItemLongClick", "onItemLongClick:" + pos + "删除报警");
                // Adapter positions run one ahead of the push message list, so position 1 maps to
                // index 0. If that message's alarm id is null or empty, the dialog offers to
                // delete all alarms instead of one.
                showDeleteDialog(app.getPushMessages().get(pos - 1).getAlarmId());
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Clears the new flag, then writes the whole list to AlarmList.xml under the
                // package's data directory. The path is stored in AlarmListLoader's static field
                // before writing.
                app.getPushMessages().get(pos - 1).setNew(false);
                AlarmListLoader.alarmFilePath = "//data//data//" + activity.getPackageName() + "//AlarmList.xml";
                ListFileWriter.writeMessages(AlarmListLoader.alarmFilePath, app.getPushMessages());
                adapter.setMessages(app.getPushMessages());
            }
        });


    }

    /**
     * Does nothing until initView has created the adapter; after that it rebinds the adapter to
     * the current push message list.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.setMessages(app.getPushMessages());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
            case R.id.add_btn:
        }
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so either value shows the delete-all wording
     * and, on confirm, deletes every alarm. The negative button only closes the dialog.
     */
    public void showDeleteDialog(final String alarmId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        if (TextUtils.isEmpty(alarmId)) {
            dialog.setTitle(R.string.delete_all);
            dialog.setMessage(getString(R.string.delete_all_tips));
        } else {
            dialog.setTitle(R.string.delete);
            dialog.setMessage(getString(R.string.delete_tips));
        }
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlarm(alarmId);
            }
        });
        dialog.setNegativeButton(R.string.negative, null);
        dialog.show();
    }

    void deleteAlarm(final String alarmId) {
        // The progress dialog is created once and reused; the fragment handler dismisses it when
        // either result arrives.
        if (deleteDialog == null) {
            deleteDialog = new com.garlatia.ui.component.ProgressMessageDialog(activity);
        }
        deleteDialog.show();
        ClientCore client = ClientCore.getInstance();
        // With an empty or null id, all alarms are cleared on the server. The local list is
        // emptied only after the server answers with code 200.
        if (TextUtils.isEmpty(alarmId)) {
            client.deleteAllAlarm(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseCommon rc = (ResponseCommon) msg.obj;
                    // A missing response or header counts as failure, and msg.what is logged in
                    // that case.
                    if (rc != null && rc.h != null) {
                        if (rc.h.e == 200) {
                            app.getPushMessages().clear();
                            handler.sendEmptyMessage(MSG_DELETE_OK);
                        } else {
                            Log.e("deleteAllAlarm", "删除所有报警信息失败!code=" + rc.h.e);
                            handler.sendEmptyMessage(MSG_DELETE_FAILED);
                        }
                    } else {
                        Log.e("deleteAllAlarm", "删除所有报警信息失败! error=" + msg.what);
                        handler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }
                    super.handleMessage(msg);
                }
            });
        } else {
            client.deleteAlarm(alarmId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseCommon rc = (ResponseCommon) msg.obj;
                    if (rc != null && rc.h != null) {
                        if (rc.h.e == 200) {
                            // Only the first local message with this id is removed. If none
                            // matches, the list stays as it is but OK is still posted, so the view
                            // just refreshes.
                            for (int i = 0; i < app.getPushMessages().size(); i++) {
                                if (alarmId.equals(app.getPushMessages().get(i).getAlarmId())) {
                                    app.getPushMessages().remove(i);
                                    break;
                                }
                            }
                            handler.sendEmptyMessage(MSG_DELETE_OK);
                        } else {
                            Log.e("deleteAllAlarm", "删除报警信息失败!code=" + rc.h.e);
                            handler.sendEmptyMessage(MSG_DELETE_FAILED);
                        }
                    } else {
                        Log.e("deleteAllAlarm", "删除报警信息失败! error=" + msg.what);
                        handler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }
}
