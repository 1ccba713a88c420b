/*
 * Helps the user connect the phone to a device hotspot. It shows the current Wi-Fi SSID and
 * refreshes it on resume and on the refresh button. It can open the system Wi-Fi settings. The
 * underlined hint opens AcWifiSetGrop only when both permission states are 1 and Wi-Fi is the
 * active network. onCreate checks the permissions and asks for missing location permissions, first
 * showing a dialog for those the system gives no rationale for. onRequestPermissionsResult then
 * updates locationPermissionState. The two permission states are static, so they are shared by
 * every instance of the screen.
 */
package com.garlatia;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.MyDialog;
import com.garlatia.entity.Show;
import com.garlatia.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcApWifiSetting extends FragmentActivity {

    /**
     * Matched in onRequestPermissionsResult to pick out this screen's permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * The hint click treats 1 as granted and 0 as denied; the starting -2 matches neither, so it
     * gets the generic note.
     */
    private static int wifiPermissionState = -2;
    private static int locationPermissionState = -2;

    private Button backButton;
    private WifiManager wifiManager;
    private TextView connectHintText;
    private WifiInfo wifiInfo;
    private Button refreshButton;
    private Button systemWifiButton;
    private TextView currentWifiText;
    FragmentTransaction fragmentTransaction;
    /**
     * Short labels of location permissions that are not granted and have no rationale to show;
     * they are listed in the explanation dialog.
     */
    List<String> deniedPermissions;
    private static boolean permissionsRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ap_wifi_setting);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Permissions are checked before the Wi-Fi info is read.
        requestWifiPermissions();
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            Log.i("wifiInfo", wifiInfo.toString());
            Log.i("SSID", wifiInfo.getSSID());
            // ipToString turns the int address into dotted form.
            Log.i("AcApWifiSetting", "wifiInfo.ipAddress = "+ipToString(wifiInfo.getIpAddress()));
        }

        initViews();
        setupListeners();
    }

    private void initViews() {
        currentWifiText = findViewById(R.id.tv_current_wifi);
        refreshButton = findViewById(R.id.btn_wifi_refresh);
        systemWifiButton = findViewById(R.id.btn_to_sys_wifi_settings);
        connectHintText = findViewById(R.id.steup_to_connect_wifi);
        backButton = findViewById(R.id.btn_wifi_back);
    }

    private void setupListeners() {
        String wifiText = getResources().getString(R.string.current_wifi) + wifiInfo.getSSID();
        currentWifiText.setText(wifiText);

        backButton.setOnClickListener(new View.OnClickListener() { // 返回

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() { // 刷新

            @Override
            public void onClick(View v) {
                refreshWifiInfo();
            }
        });

        systemWifiButton.setOnClickListener(new View.OnClickListener() { // 跳转到系统wifi设置界面

            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen through its action.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        connectHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        connectHintText.getPaint().setAntiAlias(true); // 抗锯齿
        connectHintText.setOnClickListener(new View.OnClickListener() { // 连接热点设置wifi

            @Override
            public void onClick(View v) {
                // Both the Wi-Fi and location states must be 1 before the hotspot setup screen
                // opens.
                if(wifiPermissionState == 1 && locationPermissionState == 1){
                    if(!isWifiConnected(AcApWifiSetting.this)){ // 没有wifi连接
                        Show.toast(AcApWifiSetting.this, R.string.open_wifi_please);
                        return;
                    }
                    Intent intent = new Intent(AcApWifiSetting.this, AcWifiSetGrop.class);
                    startActivity(intent);
                }else {
                    // A denied Wi-Fi state is reported first, then location; any other state, such
                    // as -2, gets the generic note.
                    if (wifiPermissionState==0)
                        Show.toast(AcApWifiSetting.this,"WIFI"+getString(R.string.permission_note_1));
                    else if (locationPermissionState==0)
                        Show.toast(AcApWifiSetting.this,"LOCATION"+getString(R.string.permission_note_1));
                    else
                        Show.toast(AcApWifiSetting.this,getString(R.string.permission_note_4));
                }
            }
        });
    }

    private void requestWifiPermissions(){
        wifiPermissionState = PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        deniedPermissions = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        // Each location permission not yet granted is added to missing, whatever collectPermission
        // returns.
        boolean fine = collectPermission(missing, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = collectPermission(missing, Manifest.permission.ACCESS_COARSE_LOCATION);

        // A label is added only when collectPermission returns false, meaning not granted and no
        // rationale to show.
        if (!fine){
            deniedPermissions.add("FINE_LOCATION");
        }
        if (!coarse){
            deniedPermissions.add("COARSE_LOCATION");
        }

        // 1 only when both location permissions are granted now, else 0 (a state kept from an
        // earlier opening is not trusted).
        locationPermissionState = missing.isEmpty() ? 1 : 0;

        // Runtime requests are made only on API 23 and above; below that nothing is asked for and
        // the location state stays 0 when anything is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missing.size() > 0) {
            final List<String> permissionList = missing;
            if(deniedPermissions.size()>0){
                // E.g. with both missing the note ends "FINE_LOCATION, COARSE_LOCATION".
                String note = getResources().getString(R.string.permission_note_3)+deniedPermissions.get(0);
                for(int i=1;i<deniedPermissions.size();i++){
                    note += ", "+deniedPermissions.get(i);
                }
                MyDialog dialog = new MyDialog.Builder(this).setMessage(note).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK asks the system; Cancel just closes the dialog and
                                // leaves locationPermissionState at 0.
                                ActivityCompat.requestPermissions(AcApWifiSetting.this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }else
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Adds perm to result when it is not granted. Returns false only when it is not granted and
     * shouldShowRequestPermissionRationale is false; otherwise true.
     */
    private boolean collectPermission(List<String> result,String perm){
        boolean isGranted = true;
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            result.add(perm);
            Log.d("PermissionResult", "current permissionList's size is " + result.size());
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm))
                isGranted = false;
        }
        return isGranted;

    }
    /**
     * 刷新wifi信息
     */
    public void refreshWifiInfo(){

        // The manager is fetched again on each refresh and used only when present.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){
            wifiInfo = wifiManager.getConnectionInfo();
            String wifiText = getResources().getString(R.string.current_wifi) + wifiInfo.getSSID();
            currentWifiText.setText(wifiText);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on resume shows the new SSID after the user comes back from the system Wi-Fi
        // screen.
        refreshWifiInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == PERMISSION_REQUEST_CODE){
            // Every key starts as granted, so a permission missing from this result keeps that
            // value.
            Map<String,Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.ACCESS_WIFI_STATE,PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION,PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION,PackageManager.PERMISSION_GRANTED);
            for (int i=0;i<permissions.length;i++)
                perms.put(permissions[i],grantResults[i]);
            // Only the Wi-Fi state and fine location results decide; the coarse result is not
            // checked, and only locationPermissionState is updated.
            if (perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                    perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                locationPermissionState = 1;
                Show.toast(this, "WIFI"+getString(R.string.permission_note_0) );
            }else {
                locationPermissionState = 0;
                Show.toast(this, "WIFI"+getString(R.string.permission_note_1));
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * WifiInfo ip 转换成字符串
     */
    public static String ipToString(long ip){

        return (new StringBuffer()).append(ip & 0xFFL).append(".")
                .append(ip >> 8 & 0xFFL).append(".")
                .append(ip >> 16 & 0xFFL).append(".")
                .append(ip >> 24 & 0xFFL)
                .toString();
    }
    /**
     * 判断wifi是否连接成功
     */
    private static boolean isWifiConnected(Context context) {
        // Returns true only when the active network is Wi-Fi; it returns false when there is no
        // manager or no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo wifiInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (wifiInfo != null
                    && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

}
