/*
 * Binds MessageInfo system messages to list rows. setMessages swaps in a copy of the given list
 * and redraws. getView reuses a recycled row and sets all three texts each time, so no text from
 * an earlier message remains. Unlike AlarmEventAdapter, rows show no unread mark and no picture.
 */
package com.garlatia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of system messages: name, message text and time.
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * Starts empty, so the list shows no rows before the first setMessages.
     */
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();
    private LayoutInflater inflater;

    /**
     * The activity is only used for the inflater and is not kept.
     */
    public MessageListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Shows a copy of the given list; null shows nothing.
     */
    public void setMessages(ArrayList<MessageInfo> messages) {
        this.messages = messages == null ? new ArrayList<MessageInfo>() : new ArrayList<MessageInfo>(messages);
        // Makes the list call getCount and getView again against the new copy.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = inflater.inflate(R.layout.item_system_message, parent, false);
        }
        MessageInfo message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_message_name)).setText(message.getName());
        ((TextView) convertView.findViewById(R.id.tv_message_text)).setText(message.getMessage());
        ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(message.getTime());
        return convertView;
    }
}
