/*
 * Lets the user pick a resolution, a frame rate and a bit rate from three cyclic string wheels in
 * a dialog anchored to the bottom of the screen. The constructor inflates the layout, fills each
 * wheel from its String array, selects the first entry of each and wires both buttons to onClick.
 * Pressing sure reads the current string from each wheel's adapter and hands the three strings to
 * the listener set through setListener. Pressing cancel dismisses.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.eyeview.R;
import com.garlatia.ui.wheelview.ArrayWheelAdapter;
import com.garlatia.ui.wheelview.WheelView;

/**
 * ## 流格式选择弹窗（StreamChooseDialog）
 * ### 摘要
 * 流格式选择弹窗（分辨率、帧率、码率）
 * ### Java 类 (包名 + 类名)
 * com.garlatia.ui.component.StreamChooseDialog
 * ### 布局文件 (如果有)
 * choose_stream_layout.xml
 */
public class StreamChooseDialog extends Dialog implements View.OnClickListener {
    Button sureButton;
    Button cancelButton;
    /**
     * Set after construction through setListener, and while it is null the sure button has no
     * effect.
     */
    StreamChooseListener listener;
    Context context;

    public interface StreamChooseListener {
        public void onStreamChosen(String resolution,String frame,String rate);
    }

    public StreamChooseListener getListener() {
        return listener;
    }

    public void setListener(StreamChooseListener listener) {
        this.listener = listener;
    }

    public StreamChooseDialog(Context c) {
        // Field initializers, including the three arrays, run after this super call and before the
        // rest of the constructor, so the adapters below see filled arrays.
        super(c, R.style.MMTheme_DataSheet);
        this.context = c;
        View content = LayoutInflater.from(c).inflate(R.layout.choose_stream_layout, null);
        // A minimum width larger than any screen makes the content request the full width the
        // window allows.
        content.setMinimumWidth(10000);

        resolutionWheel = content.findViewById(R.id.wv_resolute);
        frameWheel = content.findViewById(R.id.wv_frame);
        rateWheel = content.findViewById(R.id.wv_rate);
        //设置分辨率默认值
        resolutionWheel.setAdapter(new ArrayWheelAdapter<String>(resolutions, resolutions.length));
        resolutionWheel.setCyclic(true);
        resolutionWheel.setLabel(c.getString(R.string.resolut));
        // Text size is a fixed 20 here rather than a value read from a dimension resource.
        resolutionWheel.textSize = 20;
        // Item 0 of each wheel is the default, which gives QCIF, 1/16 and 32.
        resolutionWheel.setCurrentItem(0);

        //设置帧率默认值
        frameWheel.setAdapter(new ArrayWheelAdapter<String>(frameRates, frameRates.length));
        frameWheel.setCyclic(true);
        frameWheel.setLabel(c.getString(R.string.frame));
        frameWheel.textSize = 20;
        frameWheel.setCurrentItem(0);

        //设置码率默认值
        rateWheel.setAdapter(new ArrayWheelAdapter<String>(bitRates, bitRates.length));
        rateWheel.setCyclic(true);
        rateWheel.setLabel(c.getString(R.string.rate));
        rateWheel.textSize = 20;
        rateWheel.setCurrentItem(0);

        sureButton = content.findViewById(R.id.btn_sure);
        cancelButton = content.findViewById(R.id.btn_cancel);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Window attributes are edited in the constructor, before show, and applied through
        // onWindowAttributesChanged. BOTTOM gravity makes y count from the bottom edge.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.x = 0;
        //设置弹窗固定在屏幕下方
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        this.onWindowAttributesChanged(params);
        //设置点击外围消散
        this.setCanceledOnTouchOutside(true);
        this.setContentView(content);
    }

    /**
     * Adapter item i is resolutions[i], so a wheel index maps straight back to these strings.
     */
    String[] resolutions = new String[]{
            "QCIF","CIF","VGA","4CIF","HD1","D1","720P","1080P"
    };

    String[] frameRates = new String[]{
            "1/16","1/8","1/4","1/2","1~30"
    };

    /**
     * Holds 25 entries in ascending numeric order, which reach the listener as strings.
     */
    String[] bitRates = new String[]{
            "32","48","64","80","96","128","160","192","224", "320", "384", "448", "512", "640", "768", "896", "1024", "1280", "1536", "1792", "2048", "3072", "4096", "8192", "16384"
    };


    WheelView resolutionWheel;
    WheelView frameWheel;
    WheelView rateWheel;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                StreamChooseDialog.this.dismiss();
                break;
            // Sure does not dismiss, so the dialog stays open after the listener returns unless
            // the listener closes it.
            case R.id.btn_sure:
                if (listener != null) {
                    // Each value is the adapter's item at the wheel's current index, so index 6 on
                    // the resolution wheel gives 720P.
                    String resolution = resolutionWheel.getAdapter().getItem(resolutionWheel.getCurrentItem());
                    String frameRate = frameWheel.getAdapter().getItem(frameWheel.getCurrentItem());
                    String bitRate = rateWheel.getAdapter().getItem(rateWheel.getCurrentItem());
                    listener.onStreamChosen(resolution, frameRate, bitRate);
                }
                break;
            default:
                break;
        }
    }

}
