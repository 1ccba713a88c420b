/*
 * Stand-in for the maker's privacy-policy dialog widget (not served by any registry): a plain
 * dialog with the policy link, agree and disagree, each calling its callback and closing.
 */
package com.umeye.privacypolicy.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GenericDialog {

    public interface OnClickCallBack {
        void onPrivacypolicyClick();

        void onDisagreeClick();

        void onAgreeClick();
    }

    public static void showPrivacyPolicyDialog(Context context, boolean isZh, final OnClickCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle(isZh ? "隐私政策" : "Privacy policy")
                .setMessage(isZh ? "请阅读并同意隐私政策。" : "Please read and agree to the privacy policy.")
                .setCancelable(false)
                .setNeutralButton(isZh ? "隐私政策" : "Privacy policy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onPrivacypolicyClick();
                    }
                })
                .setNegativeButton(isZh ? "不同意" : "Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onDisagreeClick();
                    }
                })
                .setPositiveButton(isZh ? "同意" : "Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onAgreeClick();
                    }
                })
                .show();
    }
}
