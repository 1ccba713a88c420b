/*
 * Scans a device QR code and asks the server for that device's super password, then shows the
 * outcome in a text view. The scan button checks a cached camera permission state: 1 starts a QR
 * scan through IntentIntegrator with CustomCaptureActivity, 0 requests the permission first and
 * scans once it is granted, and any other value only shows a note. handleScanResult takes the
 * scanned text, decrypts it, parses it into DevQRCodeInfo, strips the MAC separators and calls
 * ClientCore. The response handler then writes the returned super_password or a notice string
 * chosen by the QR type.
 */
package com.garlatia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Player.Core.Utils.LogUtil;
import com.Player.web.response.ResponseDeviceSuperPasswordInfo;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.QrcodeEncUtil;
import com.eyeview.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.garlatia.AppMain;
import com.garlatia.CustomCaptureActivity;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevQRCodeInfo;
import com.garlatia.utils.DevCommandSender;
import com.garlatia.utils.PermissionUtil;
import com.slidingmenu.lib.SlidingMenu;

import io.reactivex.functions.Consumer;

public class FindSuperPasswordFragment extends Fragment implements View.OnClickListener {
    public AppMain app;
    private View rootView;
    private Activity activity;
    private SlidingMenu slidingMenu;
    private TextView resultView;
    /**
     * Static, so the state is shared by all instances and kept across recreation. onCreate
     * overwrites it with PermissionUtil's result, and a granted request sets it to 1.
     */
    private static int cameraPermission = -100;
    com.garlatia.ui.component.ProgressMessageDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();

        app = (AppMain) activity.getApplicationContext();
        // Created once per fragment and reused by every handleScanResult call.
        loadingDialog = new com.garlatia.ui.component.ProgressMessageDialog(getActivity());
        super.onCreate(savedInstanceState);
        cameraPermission = PermissionUtil.checkPermission(getActivity(), Manifest.permission.CAMERA);
        Log.i("slide", "JobFragment--onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (rootView == null) {
            initView(inflater, container);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
            Log.i("slide", "JobFragment-removeView");
        }

        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_find_sup_pwd, container, false);
        // 那个配置菜单
        if (slidingMenu != null) {
            rootView.findViewById(R.id.menu_btn).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.menu_btn).setVisibility(View.GONE);
        }

        resultView = rootView.findViewById(R.id.tv_result);
        rootView.findViewById(R.id.bt_find_sup_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PermissionResult", "CameraPermissionState = " + cameraPermission);
                if (cameraPermission == 1) {
                    // The scan is started from the activity, so its result returns to the
                    // activity's onActivityResult, not this fragment's.
                    new IntentIntegrator(getActivity())
                            .setCaptureActivity(CustomCaptureActivity.class)
                            .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                            .setPrompt("")
                            .setCameraId(0)
                            .setBeepEnabled(true)
                            .setBarcodeImageEnabled(true)
                            .initiateScan();
                } else if (cameraPermission == 0) {
                    // The request runs asynchronously. On grant the cached state becomes 1 so
                    // later taps scan directly, and on refusal it stays 0 so the next tap asks
                    // again.
                    new com.tbruyelle.rxpermissions2.RxPermissions(getActivity())
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        Show.toast(getActivity(), getResources().getString(R.string.permission_camera_note_2));
                                        cameraPermission = 1;
                                        new IntentIntegrator(getActivity())
                                                .setCaptureActivity(CustomCaptureActivity.class)
                                                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                                                .setPrompt("")
                                                .setCameraId(0)
                                                .setBeepEnabled(true)
                                                .setBarcodeImageEnabled(true)
                                                .initiateScan();
                                    } else {
                                        Show.toast(getActivity(), getResources().getString(R.string.permission_camera_note_3));
                                    }
                                }
                            });
                } else {
                    Show.toast(getActivity(), getResources().getString(R.string.permission_camera_note_1));
                }
            }
        });
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_btn) {
            if (slidingMenu != null) slidingMenu.toggle();
        }
    }

    @SuppressLint("HandlerLeak")
    public void handleScanResult(String result) {
        // The dialog is shown before parsing; the catch block and the response handler both
        // dismiss it.
        loadingDialog.show();
        try {
            LogUtil.LOGE("dealScanResult result: " + result);
            // Decryption, JSON parsing and the MAC clean-up all sit in the try block. Any
            // exception there, such as a code without a MAC, shows the parsing error instead of
            // calling the server.
            String decryptResult = QrcodeEncUtil.decrypt(result);
            LogUtil.LOGE("dealScanResult decryptResult: " + decryptResult);
            final DevQRCodeInfo info = DevCommandSender.getInstance().fromJson(decryptResult, DevQRCodeInfo.class);
            // Both separators are removed, so "AA-BB-CC-DD-EE-FF" and "AA:BB:CC:DD:EE:FF" both
            // become "AABBCCDDEEFF".
            String mac = info.getMac().replaceAll("-", "");
            mac = mac.replaceAll(":", "");
            ClientCore.getInstance().getDeviceSuperPasswordInfo(info.getType(), mac, info.getTime(), info.getEmail(), info.getArea(), info.getPhone(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    loadingDialog.dismiss();
                    final ResponseDeviceSuperPasswordInfo rc = (ResponseDeviceSuperPasswordInfo) msg.obj;
                    // Success needs a response, a header, code 200 and a body; anything else shows
                    // the send-failed text. Type 0 shows super_password itself, types 1 and 2 show
                    // the sup_pwd_send_email and sup_pwd_send_message strings, and any other type
                    // leaves the text unchanged.
                    if (rc != null && rc.h != null && rc.h.e == 200 && rc.b != null) {
                        if (info.getType() == 0) {
                            resultView.setText(rc.b.super_password);
                        } else if (info.getType() == 1) {
                            resultView.setText(R.string.sup_pwd_send_email);
                        } else if (info.getType() == 2) {
                            resultView.setText(R.string.sup_pwd_send_message);
                        }
                    } else {
                        resultView.setText(R.string.get_pwd_send_failed);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultView.setText(R.string.qr_code_parsing_error);
            loadingDialog.dismiss();
            return;
        }
    }
}
