/*
 * Displays a progress dialog that cannot be cancelled, with an optional message line. The
 * constructor inflates the layout and finds the message view, so showMessage and showMessageRes
 * work before or after the dialog is shown, and onCreate only attaches the inflated view. Each
 * message call first hides the text view for null or empty text and shows it otherwise, then sets
 * the text.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eyeview.R;

/**
 * ## 带有进度和文本信息提示功能的弹窗（ProgressMessageDialog）
 * ### 摘要
 * 带有进度和文本信息提示功能的弹窗（用于显示弹窗等待动画和文本信息）
 * ### Java 类 (包名 + 类名)
 * com.garlatia.ui.component.ProgressMessageDialog
 * ### 布局文件 (如果有)
 * layout_show_progress.xml
 */
public class ProgressMessageDialog extends Dialog {

    public LayoutInflater inflater;

    public View contentView = null;

    public Context context;

    TextView messageText;

    public ProgressMessageDialog(Context context) {
        super(context, R.style.progress_Dialog);
        this.context = context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.layout_show_progress, null);
        messageText = contentView.findViewById(R.id.tv_message);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    /**
     * @param message 显示的通知信息
     */
    public void showMessage(String message) {
        toggleMessageVisibility(message);
        // Concatenation turns null into the text "null", but the view has already been hidden for
        // null.
        messageText.setText("" + message);

    }

    public void showMessageRes(int resourceId) {
        // Resolves the id with the stored context, and an unknown id throws from getString before
        // the try block is reached.
        String msg = context.getString(resourceId);
        toggleMessageVisibility(msg);
        try {
            messageText.setText("" + msg);
        } catch (Exception e) {

        }
    }

    /**
     * 如果消息为空不显示 Textview
     */
    public void toggleMessageVisibility(String msg) {
        // TextUtils.isEmpty is true for null and for an empty string, so both hide the view with
        // GONE, which also frees its space.
        if (TextUtils.isEmpty(msg)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
        }
    }

    int reserved;
    public int reserved2;
    public int reserved3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contentView != null) {
            this.setContentView(contentView);
        }


    }
}
