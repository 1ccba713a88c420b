/*
 * Shows the application's stored message list in a ListView, reloading it from AppMain each time
 * the cached view is handed out again.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.adapter.MessageListAdapter;
import com.garlatia.entity.MessageInfo;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.util.ArrayList;

public class SystemEventFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    ProgressMessageDialog loadingDialog;
    private ArrayList<MessageInfo> messages;
    private MessageListAdapter messageAdapter;
    ListView messageList;
    public AppMain appMain;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and application are read before super.onCreate, because loadMessages later
        // needs appMain.
        activity = getActivity();
        appMain=(AppMain)activity.getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            initView(inflater, container);
        }
        // Called on every onCreateView, even when the view is reused, so the adapter always gets
        // the current messages from AppMain.
        loadMessages();
        // Detach the cached view from its previous parent before reusing it
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fg_system_event, container, false);
        messageList= rootView.findViewById(R.id.lvLive);
        messageAdapter = new MessageListAdapter(activity);
        messageList.setAdapter(messageAdapter);
    }

    private void loadMessages() {
        // The list is taken from AppMain and handed to the adapter as it is.
        messages = appMain.getMessages();
        messageAdapter.setMessages(messages);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    

    @Override
    public void onClick(View v) {
    }

}
