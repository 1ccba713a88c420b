/*
 * Creates or renames a directory node in the player client's node tree. The intent chooses the
 * mode: isModify with currentId selects rename, otherwise a new directory is added under
 * currentParent. Save rejects an empty name, shows the progress dialog and runs the client call on
 * a new thread. On success that thread reloads the node list and then posts a message code to the
 * handler, which toasts, closes the screen on success and dismisses the dialog.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.NodeUtils;

public class AcAddDir extends Activity {
    AppMain appMain;
    EditText aliasEdit;
    TextView titleView;
    boolean isModify;
    PlayNode playNode;
    private String parentId;
    private ProgressDialog progressDialog;
    /**
     * Message codes shared with the handler: 0 and 1 are the add result, 2 and 3 the rename
     * result.
     */
    public static final int MSG_MODIFY_FAILED = 3;
    public static final int MSG_MODIFY_SUCCESS = 2;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Show.toast(AcAddDir.this, R.string.add_success);
                    // Only success closes the screen; on failure the typed name stays so the user
                    // can retry.
                    AcAddDir.this.finish();
                    break;
                case 1:
                    Show.toast(AcAddDir.this, R.string.add_failed);
                    break;
                case MSG_MODIFY_SUCCESS:
                    Show.toast(AcAddDir.this, R.string.modify_success);
                    AcAddDir.this.finish();
                    break;
                case MSG_MODIFY_FAILED:
                    Show.toast(AcAddDir.this, R.string.modify_failed);
                    break;
                default:
                    break;
            }
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_dir);
        appMain = (AppMain) getApplicationContext();
        aliasEdit = findViewById(R.id.et_user_alias);
        titleView = findViewById(R.id.title_name);
        // With no extra, the screen defaults to add mode.
        isModify = getIntent().getBooleanExtra("isModify", false);
        if (isModify) {
            String currentId = getIntent().getStringExtra("currentId");
            // currentId must match a loaded node, because playNode is used right away and again by
            // modifyDirectory.
            playNode = NodeUtils.findPlayNode(appMain.getPlayNodes(), currentId);
            aliasEdit.setText(playNode.getName());
            titleView.setText(getString(R.string.modify_user));
        }
        // Built before any click handler can call show() on it.
        progressDialog = new ProgressDialog(this);
        // Read in both modes but used only by addDirectory.
        parentId = getIntent().getStringExtra("currentParent");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String alias = aliasEdit.getText().toString();
                if (TextUtils.isEmpty(alias)) {
                    Show.toast(AcAddDir.this, R.string.input_not_empty_directory);
                } else {
                    if (isModify) {
                        modifyDirectory(alias);
                    } else {
                        addDirectory(alias);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the client call off the UI thread; the dialog is shown first so the handler's dismiss
     * always has a visible dialog to close.
     */
    void addDirectory(final String alias) {
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                PlayNode parent = NodeUtils.findPlayNode(appMain.getPlayNodes(), parentId);
                TFileListNode parentNode = null;
                // When parentId matches no node, parentNode stays null and that null is passed on
                // as the parent, which the log marks as the root.
                if (parent == null) {
                    Log.w("tag", "在根目录下添加目录");
                } else {
                    parentNode = parent.node;
                    Log.w("tag", "在z子目录下添加目录");
                }
                if (NodeUtils.addDirectory(appMain.getPlayerClient(), parentNode, alias)) {
                    // The list is reloaded before the success message so that it is already
                    // current when this screen finishes.
                    NodeUtils.reloadNodeList(appMain.getPlayerClient(), appMain);
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    void modifyDirectory(final String alias) {
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Relies on playNode from onCreate, so this runs only in rename mode.
                if (NodeUtils.modifyNodeName(appMain.getPlayerClient(), playNode.node, alias)) {
                    NodeUtils.reloadNodeList(appMain.getPlayerClient(), appMain);
                    handler.sendEmptyMessage(MSG_MODIFY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(MSG_MODIFY_FAILED);
                }
            }
        }.start();
    }

}
