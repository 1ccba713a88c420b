/*
 * Static helpers for showing toasts: plain text, a custom layout with a message view, and PTZ
 * direction arrows. The arrow overload keeps its last toast in the static field and cancels it
 * before showing the next one. That overload places the arrow from the given Rect and the screen
 * height, and it requires the Context to be an Activity.
 */
package com.garlatia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eyeview.R;

/**
 * 封装一些常用的Toast
 */

public class Show {
    /**
     * Only the Rect overload assigns this field; the other overloads use a local variable of the
     * same name.
     */
    public static Toast toast;

    /**
     * @param context Context
     * @param hintRes 提示的文字资源ID
     */
    public static void toast(Context context, int hintRes) {
        toast(context, context.getResources().getString(hintRes));
    }

    public static void toast(Context context, String hint) {
        Toast toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示文字提示
     *
     * @param context  Context
     * @param viewRes  将要加载的显示样式
     * @param hintRes  提示的文字
     */
    public static void toast(Context context, int viewRes, int hintRes) {
        toast(context, viewRes, context.getString(hintRes));
    }

    /**
     * 显示文字提示
     *
     * @param context  Context
     * @param viewRes  将要加载的显示样式
     * @param hintText 提示的文字
     */
    public static void toast(Context context, int viewRes, String hintText) {
        /*初始化toast*/
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);

        /*inflate 布局文件*/
        View view = LayoutInflater.from(context).inflate(viewRes, null);
        /*进行文字设置*/
        ((TextView) view.findViewById(R.id.tv_message)).setText(hintText);
        /*设置view*/
        toast.setView(view);
        toast.show();
    }

    /**
     * 使用toast显示方向键，可进行调式
     *
     * @param context 内容
     * @param resBack 背景
     * @param gravity 显示位置
     * @param xOffset x轴position
     * @param yOffset y轴position
     * @return 返回当前的toast，方便进行后续操作
     */
    public static Toast toast(Context context, int resBack, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        // Relies on makeText's default view being a LinearLayout; its background becomes the arrow
        // drawable, and the empty text leaves only the image visible.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        linearLayout.setBackgroundResource(resBack);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
        return toast;
    }

    public static void toast(Context context, Rect rect, int code, boolean isLandscape) {
        if (toast != null) {
            toast.cancel();
        }
        // In portrait the offset is made relative to the top of the visible display frame; for
        // example, rect.top 300 with a frame top of 75 gives 225.
        int relY = rect.top;
        Activity activity = (Activity) context;
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        if (!isLandscape) {
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            relY = rect.top - visibleFrame.top;//得到相对位置
        }
        Log.d("rect", rect.toString());
        // Codes 9 to 12 are up, down, left and right, and 35 to 38 are the diagonals; any other
        // code shows nothing, though the previous toast is still cancelled.
        switch (code) {
            case 9:
                toast = toast(context, R.drawable.btn_ptz_up_toast, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, relY);
                break;
            case 10:
                // Offset is measured from the bottom edge; for example, height 1920 and
                // rect.bottom 1200 gives 720.
                toast = toast(context, R.drawable.btn_ptz_down_toast, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height - rect.bottom);
                break;
            case 11:
                // Example: height 1920 and a rect 600 tall give -(960 - 300) / 2 = -330, shifting
                // the arrow up from the vertical centre.
                toast = toast(context, R.drawable.btn_ptz_left_toast, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, -(height / 2 - (rect.bottom - rect.top) / 2) / 2);
                break;
            case 12:
                toast = toast(context, R.drawable.btn_ptz_right_toast, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, -(height / 2 - (rect.bottom - rect.top) / 2) / 2);
                break;
            default:
                break;
        }
        // Its cases do not overlap with the first switch, so each call shows at most one toast.
        switch (code) {
            case 35:
                toast = toast(context, R.drawable.btn_ptz_upleft_toast, Gravity.TOP | Gravity.LEFT, 0, relY);
                break;
            case 36:
                toast = toast(context, R.drawable.btn_ptz_upright_toast, Gravity.TOP | Gravity.RIGHT, 0, relY);
                break;
            case 37:
                toast = toast(context, R.drawable.btn_ptz_downleft_toast, Gravity.BOTTOM | Gravity.LEFT, 0, height - rect.bottom);
                break;
            case 38:
                toast = toast(context, R.drawable.btn_ptz_downright_toast, Gravity.BOTTOM | Gravity.RIGHT, 0, height - rect.bottom);
                break;
            default:
                break;
        }
    }

}
