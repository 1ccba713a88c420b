/*
 * Offers a single cyclic wheel of numbers from 1 to maxValue in a dialog anchored to the bottom of
 * the screen, with a title and sure and cancel buttons. The wheel's change callback copies the new
 * position into selectedValue, and notifyResult passes that field unchanged to the
 * PtzChooseListener when sure is pressed. Positions are set from 1-based numbers by subtracting
 * one, both in the constructor and in setPtzValue. Either button dismisses the dialog.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.ui.wheelview.NumericWheelAdapter;
import com.garlatia.ui.wheelview.OnWheelChangedListener;
import com.garlatia.ui.wheelview.WheelView;

/**
 * ## 球机选择弹窗对话框（PtzChooseDialog）
 * ### 摘要
 * 单个轮盘选择弹窗对话框（用于球机编号选择）
 * ### Java 类 (包名 + 类名)
 * com.garlatia.ui.component.PtzChooseDialog
 * ### 布局文件 (如果有)
 * ptz_choose_layout.xml
 */
public class PtzChooseDialog extends Dialog implements View.OnClickListener {

    public LayoutInflater inflater;
    /**
     * The callback interface used to indicate the user is done choosing
     * (they clicked on the sure button).
     */
    public interface PtzChooseListener {

        void onPtzSelected(int ptzValue);
    }

    public View contentView = null;

    private final PtzChooseListener listener;

    public Context context;

    int selectedValue;

    private WheelView ptzWheel;

    /**
     * defaultPtz is 1-based and maxValue is the largest number on the wheel. The view is inflated
     * here and attached in onCreate.
     */
    public PtzChooseDialog(Context context, int theme, String title, final int defaultPtz, PtzChooseListener listener, final int maxValue) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ptz_choose_layout, null);

        ptzWheel = contentView.findViewById(R.id.ptz);
        // Wheel item i shows the number i + 1, so with maxValue 8, item 0 shows 1 and item 7 shows
        // 8.
        ptzWheel.setAdapter(new NumericWheelAdapter(1, maxValue));
        ptzWheel.setCyclic(true);
        int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size1);

        setTitleText(title);

        Button sureButton = contentView.findViewById(R.id.btn_sure);
        Button cancelButton = contentView.findViewById(R.id.btn_cancel);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // selectedValue changes only through this callback, which stores the reported newValue as
        // is.
        ptzWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedValue = newValue;
            }
        });

        ptzWheel.textSize = textSize;

        // Runs after the listener is added, and defaultPtz 3, for example, selects item 2.
        ptzWheel.setCurrentItem(defaultPtz - 1);

    }

    public void setTitleText(String title) {
        TextView titleTextView = contentView.findViewById(R.id.title);
        titleTextView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attaches the prebuilt view, anchors the window to the bottom edge with BOTTOM gravity
        // and applies the attributes, then allows dismissal by touching outside.
        if (contentView != null) {
            this.setContentView(contentView);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.x = 0;
            //设置弹窗固定在屏幕下方
            params.y = -1000;
            params.gravity = Gravity.BOTTOM;
            this.onWindowAttributesChanged(params);
            //设置点击外围消散
            this.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Uses the same 1-based mapping as the constructor, so ptzValue 1 selects item 0.
     */
    public void setPtzValue(int ptzValue) {
        ptzWheel.setCurrentItem(ptzValue - 1);
    }

    int reserved;
    public int reserved2;
    public int reserved3;
    @Override
    public void onClick(View v) {
        // Sure falls through into default, which only breaks, so both buttons reach dismiss.
        switch (v.getId()) {
            case R.id.btn_cancel:

                break;
            case R.id.btn_sure:
                notifyResult();
            default:
                break;
        }
        PtzChooseDialog.this.dismiss();

    }

    public void notifyResult() {
        // With no listener set, pressing sure only dismisses.
        if (listener != null) {
            listener.onPtzSelected(selectedValue);
        }
    }

}
