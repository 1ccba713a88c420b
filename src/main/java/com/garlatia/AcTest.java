package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.eyeview.R;
import com.garlatia.adapter.DemoDeviceAdapter;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.NetworkUtils;
import com.garlatia.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcTest extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed to loadBitmap as the size for each thumbnail.
     */
    public static final int THUMBNAIL_SIZE = 240 * 320;// 缩略图大小76800

    ListView listView;
    public ProgressMessageDialog progressDialog;
    String statusText;
    DemoDeviceAdapter deviceAdapter;
    ProgressMessageDialog searchDialog;
    private AppMain app;

    /**
     * Static, so the list and server info outlive this activity instance and each task run
     * replaces them.
     */
    public static ArrayList<TDemoDevInfo> devList = null;
    /** 服务器信息 */
    public static TDemoSrvInfo srvInfo = null;
    public static TDemoDevInfo devInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppMain) getApplicationContext();

        setContentView(R.layout.ac_test);
        listView = findViewById(R.id.lvLive);
        deviceAdapter = new DemoDeviceAdapter(this);

        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.back_btn).setOnClickListener(this);

        // The task's onPreExecute creates progressDialog through showProgress, which is why
        // onPostExecute can dismiss it without a null check.
        new DeviceQueryTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Loads the thumbnail of each device and shows it in the list. */
    class ThumbnailLoadTask extends AsyncTask<Void, Object, Void> {

        protected Void doInBackground(Void... voids) {
            // Runs only after devList has been filled and handed to the adapter, so each index i
            // matches adapter row i.
            for (int i = 0; i < devList.size(); i++) {
                Bitmap thumbnail = PermissionUtil.loadBitmap(devList.get(i).sPicLink, THUMBNAIL_SIZE);
                // Index and bitmap are sent together so the UI thread knows which row each image
                // belongs to.
                publishProgress(i, thumbnail);
            }
            return null;

        }

        protected void onProgressUpdate(Object... values) {
            synchronized (deviceAdapter) {
                Bitmap thumbnail = (Bitmap) values[1];
                // A failed download yields null and leaves that row's image unchanged.
                if (thumbnail != null) {
                    deviceAdapter.setBitmap((Integer) values[0], thumbnail);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        }
    }

    /**
     * The dialog is built once and reused; later calls only change its message and show it again.
     */
    public void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressMessageDialog(AcTest.this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.showMessage(text);
        progressDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The extra is the clicked row's position, which follows the order of devList.
        startActivity(new Intent(AcTest.this, AcTestPlay.class).putExtra("position", position));
    }

    /** Queries the demo device list through the player client. */
    public class DeviceQueryTask extends AsyncTask<Void, Integer, List<TDemoDevInfo>> {

        protected List<TDemoDevInfo> doInBackground(Void... params) {
            // A fresh list is built on each run, so rows from an earlier run do not carry over.
            devList = new ArrayList<TDemoDevInfo>();
            PlayerClient playerClient = app.getPlayerClient();
            srvInfo = new TDemoSrvInfo();
            String user = AppConfig.token;
            // The server address must be in host:port form; without a colon split[1] is missing
            // and the task throws.
            String[] split = AppConfig.currentServerAddress.split(":");
            // The last-but-one argument is 0 in primary mode and 1 otherwise.
            long listHandle = playerClient.Client_DLQueryVideodemoList(split[0], Integer.parseInt(split[1]), srvInfo,
                    (PermissionUtil.isPrimaryMode(AcTest.this)) ? 0 : 1, user);

            // The list is read as a cursor: move to the first record, then fetch until a null
            // record or one with an empty camera id ends it.
            playerClient.Client_DLMoveFirstDev(listHandle);
            while (true) {
                TDemoDevInfo tDemoDevInfo = playerClient.Client_DLGetNextDev(listHandle);
                if ((tDemoDevInfo == null) || (TextUtils.isEmpty(tDemoDevInfo.sCameraId))) {
                    break;
                }
                // The connection parameters hold the device password, so they are not logged
                Log.w("searchRet", "sCameraId :" + tDemoDevInfo.sCameraId + " , " + tDemoDevInfo.iVendorId + ","
                        + tDemoDevInfo.iConnMode + "," + tDemoDevInfo.sDevName + ","
                        + tDemoDevInfo.sPicLink);
                // Each record is copied into a new object before it is stored.
                devList.add(copyDevInfo(tDemoDevInfo));
            }
            // The list handle is released after the loop; nothing reads it after this point.
            playerClient.Client_DLReleaseList(listHandle);

            return devList;
        }

        /**
         * Field-by-field copy of the seven fields used here; any other fields of the source keep
         * their default values in the copy.
         */
        TDemoDevInfo copyDevInfo(TDemoDevInfo device) {
            TDemoDevInfo devInfo = new TDemoDevInfo();
            devInfo.iConnMode = device.iConnMode;
            devInfo.iVendorId = device.iVendorId;
            devInfo.sCameraId = device.sCameraId;
            devInfo.sConnParam = device.sConnParam;
            devInfo.sDevName = device.sDevName;
            devInfo.sShareName = device.sShareName;
            devInfo.sPicLink = device.sPicLink;

            return devInfo;
        }

        protected void onPostExecute(List<TDemoDevInfo> devices) {
            progressDialog.dismiss();
            // Reads the static devList, which is the same list returned from doInBackground.
            if (devList == null) {
                return;
            }
            if (devList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                deviceAdapter.setDevices(devList);
                new ThumbnailLoadTask().execute();
            } else {
                listView.setVisibility(View.INVISIBLE);
                // An empty result hides the list and shows the no-data toast instead of leaving an
                // empty view.
                Show.toast(AcTest.this, R.string.nodataerro);
            }
            super.onPostExecute(devList);
        }

        protected void onPreExecute() {
            showProgress(getResources().getString(R.string.more_search_test));
            // Clears the previous run's list before the new query starts.
            if (devList != null) {
                devList.clear();
            }
            super.onPreExecute();
        }
    }

    /** Fetches the demo device list as JSON over HTTP. */
    public class DeviceListTask extends AsyncTask<Void, Void, List<TDemoDevInfo>> {

        /**
         * Results are passed through the static devList and srvInfo, not the return value; null is
         * returned on every path, and nothing is loaded without a token.
         */
        protected List<TDemoDevInfo> doInBackground(Void... params) {
            if (TextUtils.isEmpty(AppConfig.token)) {
                return null;
            } else {
                String url = "http://203.0.113.10:8080/listDemo.shtml?customID=" + AppConfig.token;
                String response = PermissionUtil.httpGet(url);
                try {
                    // Any missing key or bad JSON jumps to the catch, leaving srvInfo and devList
                    // as far as they were filled.
                    JSONObject demoPrm = new JSONObject(response);
                    String address = demoPrm.getString("o_sStreamMediaSrvIpaddr");
                    int port = demoPrm.getInt("o_usStreamMediaSrvPort");
                    int devNum = demoPrm.getInt("DevNum");

                    srvInfo = new TDemoSrvInfo();
                    srvInfo.iDevNum = devNum;
                    srvInfo.iStreamSrvPort = port;
                    srvInfo.sStreamSrvIpaddr = address;

                    Log.i("JSONObject", "服务器：" + address + "," + "端口" + port + "," + "设备数量：" + devNum);
                    JSONArray devPrm = demoPrm.getJSONArray("ListDevice");

                    // Sized to the number of array entries before they are added.
                    devList = new ArrayList<TDemoDevInfo>(devPrm.length());

                    for (int i = 0; i < devPrm.length(); i++) {

                        TDemoDevInfo demoDev = new TDemoDevInfo();

                        demoDev.iConnMode = devPrm.getJSONObject(i).getInt("iConnMode");
                        demoDev.iVendorId = devPrm.getJSONObject(i).getInt("iVendorId");
                        demoDev.sCameraId = devPrm.getJSONObject(i).getString("sCameraId");
                        JSONObject jsonConn = devPrm.getJSONObject(i).getJSONObject("sConnParam");

                        int vendor = jsonConn.getInt("VendorId");
                        String id = jsonConn.getString("DevId");
                        String ip = jsonConn.getString("DevIp");
                        int devPort = jsonConn.getInt("DevPort");
                        String user = jsonConn.getString("DevUserName");
                        String pwd = jsonConn.getString("DevUserPwd");
                        int channel = jsonConn.getInt("DevChNo");
                        int stream = jsonConn.getInt("DevStreamNo");

                        // Flattens the connection object into one comma-separated key=value
                        // string, for example VendorId=1,DevId=A,DevIp=…,DevStreamNo=0, in this
                        // fixed key order.
                        demoDev.sConnParam = "VendorId=" + vendor + "," + "DevId=" + id + "," + "DevIp=" + ip + ","
                                + "DevPort=" + devPort + "," + "DevUserName=" + user + "," + "DevUserPwd=" + pwd + ","
                                + "DevChNo=" + channel + "," + "DevStreamNo=" + stream;
                        demoDev.sDevName = devPrm.getJSONObject(i).getString("sDevName");
                        demoDev.sShareName = devPrm.getJSONObject(i).getString("sShareName");
                        demoDev.sPicLink = devPrm.getJSONObject(i).getString("sPicLink");// 设备缩略地址
                        devList.add(demoDev);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        protected void onPostExecute(List<TDemoDevInfo> devices) {
            super.onPostExecute(devList);
            progressDialog.dismiss();
            // The network check comes after dismissing the dialog, so with no connection the user
            // sees the network error toast and the list is left as it was.
            if (!NetworkUtils.isNetworkAvailable(AcTest.this)) {
                Show.toast(AcTest.this, R.string.net_error);
                return;
            }

            if (devList == null) {
                return;
            }
            if (devList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                deviceAdapter.setDevices(devList);
                new ThumbnailLoadTask().execute();

            } else {
                listView.setVisibility(View.INVISIBLE);
                Show.toast(AcTest.this, R.string.nodataerro);
            }

        }

        protected void onPreExecute() {
            showProgress(getResources().getString(R.string.more_search_test));
            if (devList != null) {
                devList.clear();
            }

            super.onPreExecute();
        }

    }
}
