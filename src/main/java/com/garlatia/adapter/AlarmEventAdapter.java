/*
 * Binds MessageInfo alarm messages to list rows. setMessages replaces the adapter's own list and
 * tells the list to redraw. getCount, getItem and getView then read that list by position, so a
 * position is only valid until the next setMessages. getView reuses a recycled row when it is
 * given one and rebinds every field, including the picture's visibility and click listener, so
 * nothing from the row's earlier message is left behind.
 */
package com.garlatia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.MessageInfo;
import com.garlatia.ui.ShowAlarmPic;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of alarm messages: device name, message, time and an unread mark. A row whose alarm has a
 * picture URL shows a picture that opens ShowAlarmPic.
 */
public class AlarmEventAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until the first setMessages.
     */
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();
    private Activity activity;
    private LayoutInflater inflater;

    public AlarmEventAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Shows a copy of the given list; null shows nothing.
     */
    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages == null ? new ArrayList<MessageInfo>() : new ArrayList<MessageInfo>(messages);
        // Makes the list call getCount and getView again, this time against the new copy.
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
        // The position doubles as the id, so an id names a different message after setMessages
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent only supplies layout params; attachToRoot is false because the list view
            // adds the returned row itself.
            convertView = inflater.inflate(R.layout.item_alarm_event, parent, false);
        }
        // Declared final because the picture's click listener below captures it.
        final MessageInfo message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_alarm_name)).setText(message.getName());
        ((TextView) convertView.findViewById(R.id.tv_alarm_message)).setText(message.getMessage());
        ((TextView) convertView.findViewById(R.id.tv_alarm_time)).setText(message.getTime());
        // INVISIBLE keeps the mark's space, so a row lays out the same whether it is read or
        // unread.
        convertView.findViewById(R.id.tv_alarm_new).setVisibility(message.isNew() ? View.VISIBLE : View.INVISIBLE);
        View picView = convertView.findViewById(R.id.img_alarm_pic);
        // TextUtils.isEmpty counts both null and "" as having no picture.
        if (TextUtils.isEmpty(message.getAlarm_small_image())) {
            picView.setVisibility(View.INVISIBLE);
            // A recycled row must drop the listener it had for the message it showed before.
            picView.setOnClickListener(null);
        } else {
            picView.setVisibility(View.VISIBLE);
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picture URL travels under the extra key "PicUrl", and ShowAlarmPic must
                    // read that same key.
                    activity.startActivity(new Intent(activity, ShowAlarmPic.class)
                            .putExtra("PicUrl", message.getAlarm_small_image()));
                }
            });
        }
        return convertView;
    }
}
