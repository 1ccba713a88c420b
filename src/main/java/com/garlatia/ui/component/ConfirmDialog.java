/*
 * Shows a modal dialog that cannot be cancelled, with a user id line, a date line and one of two
 * note texts, all built from values the caller stores through the setters. The setters only save
 * fields, and onCreate reads them when the dialog is first created. They must therefore be called
 * before the first show, and later calls do not change the shown text. Both buttons pass the
 * clicked view to the same ConfirmListener and then dismiss, so the listener tells confirm from
 * cancel by the view it receives.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eyeview.R;

/**
 * ## 确认弹窗对话框（ConfirmDialog）
 * ### 摘要
 * 确认弹窗对话框
 * ### Java 类 (包名 + 类名)
 * com.garlatia.ui.component.ConfirmDialog
 * ### 布局文件 (如果有)
 * layout_my_text.xml
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface ConfirmListener {
        public void onConfirmClick(View view);
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    /**
     * Read only in onCreate: true shows the cancel button, and false removes it from the layout
     * with GONE.
     */
    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    TextView umidText;
    TextView dateText;
    TextView noteText;
    Button confirmButton;
    Button cancelButton;
    ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Null until onCreate has run, because the button is looked up there.
     */
    public Button getCancelButton() {
        return cancelButton;
    }

    public String umid;
    public String date;
    private boolean cancelVisible;
    private int noteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Back press and touches outside do not close the dialog, so only the two buttons dismiss
        // it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置弹窗屏幕内容
        setContentView(R.layout.layout_my_text);
        getWindow().setDimAmount(0.3f);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_white_rectangle_radius);

        confirmButton = findViewById(R.id.bt_confirm);
        cancelButton = findViewById(R.id.bt_cancel);
        // Cancel calls the same listener method as confirm, and the view argument here is the
        // cancel button.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirmClick(view);
                }
                dismiss();
            }
        });

        if (cancelVisible) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        umidText = findViewById(R.id.tv_umid);
        dateText = findViewById(R.id.tv_date);
        noteText = findViewById(R.id.tv_note);

        // The String array is passed as the varargs array itself, so umid becomes the first format
        // argument of the string resource.
        umidText.setText(getContext().getResources().getString(R.string.umid2, new String[]{umid}));
        dateText.setText(getContext().getResources().getString(R.string.date2, new String[]{date}));

        // Type 0 selects R.string.note, and every other value, negatives included, selects
        // R.string.note2.
        noteText.setText(noteType == 0 ? R.string.note : R.string.note2);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirmClick(view);
                }
                dismiss();
            }
        });
    }


}
