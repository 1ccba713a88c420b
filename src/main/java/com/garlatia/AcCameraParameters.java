/*
 * Shows the device parameters screen, with an image flip toggle and a link to the device time
 * settings. LoadParametersTask reads TCameraParam for currentId off the main thread, and the
 * screen closes if that read fails. Each toggle click inverts iIfPictureFlip and saves through
 * SaveParametersTask. A successful save closes the screen; a failed one flips the toggle back.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.Player.Source.TCameraParam;
import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;

/**
 * 设备参数
 */
public class AcCameraParameters extends Activity implements View.OnClickListener {

    View timeLayout;
    AppMain appMain;
    ToggleButton rotateToggle;
    String currentId;
    /**
     * Null until loading succeeds, and again after a failed load or save; toggle clicks do nothing
     * while it is null.
     */
    TCameraParam cameraParam;

    ProgressMessageDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_camera_parameters);

        appMain = (AppMain) getApplication();
        rotateToggle = findViewById(R.id.camera_rotate);
        timeLayout = findViewById(R.id.layout_m_time);
        currentId = getIntent().getStringExtra("currentId");

        findViewById(R.id.layout_m_time).setOnClickListener(new View.OnClickListener() {     //设备时间设置

            @Override
            public void onClick(View v) {
               Intent intent=new Intent(AcCameraParameters.this,AcDevTime.class);
                intent.putExtra("currentId", currentId);
                startActivity(intent);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {  //返回键

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The load task creates loadingDialog, which the save task then reuses.
        new LoadParametersTask().execute(new Void[0]);

        rotateToggle.setOnClickListener(new View.OnClickListener() {     //切换状态

            @Override
            public void onClick(View v) {
                if (cameraParam != null) {  //能获取到设备信息
                    // The flag is flipped between 0 and 1, e.g. 0 becomes 1, and the whole
                    // parameter set is written back.
                    cameraParam.iIfPictureFlip = (cameraParam.iIfPictureFlip == 0 ? 1 : 0);
                    new SaveParametersTask().execute(new Void[0]);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * 获取设备参数
     */
    class LoadParametersTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            loadingDialog = new ProgressMessageDialog(AcCameraParameters.this);
            loadingDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 获取图像方向
            cameraParam = new TCameraParam();
            // A return of 0 from the player client counts as success.
            if (appMain.getPlayerClient().CameraGetCameraParam(currentId, cameraParam) == 0) {
                return Boolean.TRUE;
            }

            cameraParam = null;
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.dismiss();
            if (result) {
                rotateToggle.setChecked(cameraParam.iIfPictureFlip == 1);
            } else {
                Show.toast(AcCameraParameters.this, getString(R.string.get_parameters_failed));
                AcCameraParameters.this.finish();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * 保存设备参数
     */
    class SaveParametersTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // loadingDialog is null only before the load task's onPreExecute has run.
            if (loadingDialog != null) {
                loadingDialog.show();
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (cameraParam != null) {
                if (appMain.getPlayerClient().CameraSetCameraParam(currentId, cameraParam) == 0) {
                    return Boolean.TRUE;
                }

                // After a failed write cameraParam is cleared, so later toggle clicks do nothing.
                cameraParam = null;
            }

            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.dismiss();
            if (result) {
                Show.toast(AcCameraParameters.this, getString(R.string.modify_success));
                AcCameraParameters.this.finish();
            } else {
                Show.toast(AcCameraParameters.this, getString(R.string.modify_failed));
                // The toggle already switched itself on click, so inverting it restores the
                // earlier state.
                rotateToggle.setChecked(!rotateToggle.isChecked());
            }

            super.onPostExecute(result);
        }
    }

}
