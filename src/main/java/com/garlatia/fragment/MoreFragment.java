/*
 * Builds the "more" menu screen, where each row opens another activity, plus a logout flow and a
 * share action. onCreate caches the host activity and the AppMain application. initView later
 * reads user info from it, and onClick uses it to reach the play node list. onCreateView inflates
 * the layout once and then keeps returning the same root view, detaching it from any earlier
 * parent first. A single onClick dispatches on the clicked view id. Logout clears local state,
 * asks ClientCore to log out, and in the reply handler clears notifications, stores auto=0 and
 * switches to the login screen. setSlidingMenu must be called before the first onCreateView for
 * the menu button to appear.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.AcAccountManage;
import com.garlatia.AcApWifiSetting;
import com.garlatia.AcCheckUpdate;
import com.garlatia.AcHelp;
import com.garlatia.AcHelpAbout;
import com.garlatia.AcImageList;
import com.garlatia.AcLogin;
import com.garlatia.AcNativeSetting;
import com.garlatia.AcStatistics;
import com.garlatia.AcTest;
import com.garlatia.AcThemes;
import com.garlatia.AcWifiTool;
import com.garlatia.AppMain;
import com.garlatia.entity.UserInfo;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private Button logoutButton;
    private Button unusedButton;
    private View rootView;
    /**
     * Host activity captured in onCreate and used as the context for intents, the progress dialog
     * and preferences, so onClick relies on onCreate having run.
     */
    private Activity activity;
    /**
     * Cast from the activity's application context; the cast throws ClassCastException if the
     * application object is not an AppMain.
     */
    public AppMain app;
    /**
     * Set from outside through setSlidingMenu; when it is null, initView hides the menu button and
     * onClick never toggles anything.
     */
    private SlidingMenu slidingMenu;
    /**
     * A new dialog is created on each logout click and dismissed from the logout reply handler.
     */
    ProgressMessageDialog loadingDialog;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is non-null here because a fragment is attached to its activity before
        // onCreate runs.
        activity = getActivity();
        app = (AppMain) activity.getApplicationContext();
        super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once per fragment instance, so when the view is recreated it
        // keeps its listeners and widget state instead of inflating again.
        if(null==rootView){
            initView(inflater,container);
        }
        // A retained root view can still belong to the previous container; adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
            Log.i("slide", "JobFragment-removeView");
        }
        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        logoutButton = rootView.findViewById(R.id.more_logout);
        // This check happens only at inflation, so a sliding menu set after the first onCreateView
        // leaves the button hidden for the rest of this view's life.
        if (slidingMenu != null) {
            rootView.findViewById(R.id.menu_btn).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.menu_btn).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.rl_image).setOnClickListener(this);
        rootView.findViewById(R.id.rl_test).setOnClickListener(this);
        rootView.findViewById(R.id.rl_data_count).setOnClickListener(this);
        rootView.findViewById(R.id.rl_help_wifi_set).setOnClickListener(this);
        rootView.findViewById(R.id.rl_settings).setOnClickListener(this);
        TextView aboutTextView = rootView.findViewById(R.id.about);
        aboutTextView.setText(getString(R.string.abouttitle) + " " + getString(R.string.app_name));
        UserInfo userInfo = app.getUserInfo();
        // In local mode the account row is hidden but still gets a listener below, which cannot
        // fire while the row is GONE.
        if (userInfo != null && userInfo.isLocalMode()) {
            rootView.findViewById(R.id.rl_account).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.rl_account).setOnClickListener(this);
        rootView.findViewById(R.id.rl_update).setOnClickListener(this);
        rootView.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
        rootView.findViewById(R.id.rl_help_about).setOnClickListener(this);
        rootView.findViewById(R.id.rl_about).setOnClickListener(this);
        rootView.findViewById(R.id.rl_themes).setOnClickListener(this);

        rootView.findViewById(R.id.rl_share).setOnClickListener(this);

        logoutButton.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        Log.w("onResume", "onResume--------->FgMore");
        super.onResume();
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.w("onPause", "onPause----->FgMore");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "JobFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_logout:
                loadingDialog = new ProgressMessageDialog(activity);
                loadingDialog.showMessageRes(R.string.ac_loginout);
                loadingDialog.show();
                // 退出服务器
                final ClientCore client = ClientCore.getInstance();
                // Play nodes and ImageListFragment.firstLoad are reset before the server call, so
                // the image list treats its next load as a first load even if the logout reply is
                // slow.
                app.getPlayNodes().clear();
                ImageListFragment.firstLoad = true;
                // Because this Handler is created on the UI thread, handleMessage runs on the main
                // thread, which the dialog and activity calls need. The message is never
                // inspected, so any reply leads to the login screen.
                client.logoutServer(1, new Handler() {
                    public void handleMessage(Message msg) {
                        // 清空上次打开的通知
                        NotificationManager notification = (NotificationManager) activity
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notification.cancelAll();

                        loadingDialog.dismiss();

                        // 保存登录参数
                        SharedPreferences.Editor editor = activity.getSharedPreferences(
                                AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                        // commit writes synchronously, so the value is stored before the login
                        // activity starts and this activity finishes.
                        editor.putInt("auto", 0);
                        editor.commit();

                        // Finishing the host activity right after starting login leaves the login
                        // screen as the current screen instead of this one.
                        activity.startActivity(new Intent(activity, AcLogin.class));
                        activity.finish();
                    }
                });

                break;
            case R.id.rl_data_count:
                //流量统计
                startActivity(new Intent(activity, AcStatistics.class));
                break;
            case R.id.rl_help_wifi_set:
                //wifi设置
                startActivity(new Intent(activity, AcApWifiSetting.class));
                break;
            case R.id.rl_image:
                //截图图片
                startActivity(new Intent(activity, AcImageList.class));
                break;
            case R.id.rl_test:
                //测试扫描
                startActivity(new Intent(activity, AcTest.class));
                break;


            case R.id.rl_share:
                //分享App

                doShare(false, null, false);
                break;


            case R.id.rl_update:
                //版本更新
                startActivity(new Intent(activity, AcCheckUpdate.class));
                break;


            case R.id.rl_about:
                //移动监控使用技巧
                startActivity(new Intent(activity, AcHelp.class));
                break;

            case R.id.rl_account:
                //账号管理
                startActivity(new Intent(activity, AcAccountManage.class));
                break;
            case R.id.rl_help_about:
                //关于软件

                startActivity(new Intent(activity, AcHelpAbout.class));
                break;
            case R.id.menu_btn:
                // Repeats the null check from initView because the menu field can be replaced
                // through setSlidingMenu after the listener was attached.
                if (null != slidingMenu) {
                    slidingMenu.toggle();
                }
                break;
            case R.id.rl_themes:
                startActivity(new Intent(activity, AcThemes.class));
                break;
            case R.id.rl_settings:
                startActivity(new Intent(activity, AcNativeSetting.class));
                break;
            case R.id.rl_wifi_settings:
                startActivity(new Intent(activity, AcWifiTool.class));
                break;
        }

    }

    private void doShare(boolean share, String imagePath, boolean isDoubleSharing) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        if (imagePath == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        // createChooser shows the system picker every time, titled with the app name, rather than
        // using a remembered default app.
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }
}
