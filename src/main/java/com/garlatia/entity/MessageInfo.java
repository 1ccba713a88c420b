/*
 * Holds one alarm message. The two-argument constructor copies an AlarmInfo's fields and turns its
 * numeric alarm type into a localized text right away, so the type stays in the language that was
 * active at construction. The no-argument constructor leaves every field null except isNew and
 * link_img_id, ready to be filled through setters.
 */
package com.garlatia.entity;

import android.content.Context;

import com.Player.web.response.AlarmInfo;
import com.eyeview.R;

import java.io.Serializable;

/**
 * One alarm message of the account: the device it came from, its type, time and picture.
 */
public class MessageInfo implements Serializable {

    /** Alarm codes and their texts, as AcShowAlarm shows them; other codes read as a person. */
    private static final int[] TYPE_CODES = {1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15};
    /**
     * Parallel to TYPE_CODES: TYPE_TEXTS[i] is the text for TYPE_CODES[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] TYPE_TEXTS = {R.string.alarminfo_equipment, R.string.alarminfo_move,
            R.string.alarminfo_video_cover, R.string.alarminfo_video_lose, R.string.alarminfo_probe,
            R.string.alarminfo_cross_line, R.string.alarminfo_area_intrusion, R.string.alarminfo_area_in,
            R.string.alarminfo_area_out, R.string.alarminfo_object_forget, R.string.alarminfo_object_pickup};

    /** The umid of the device that raised the alarm. */
    private String id;
    private String alarmId;
    private String name;
    private String type;
    private String message;
    private String time;
    /**
     * A message starts marked new, and AlarmEventAdapter shows its unread mark while this is true.
     */
    private boolean isNew = true;
    /**
     * Defaults to "" so the getter never returns null, and the setter keeps that rule.
     */
    private String link_img_id = "";
    /**
     * Stays null until setAlarm_small_image is called, because the constructor never sets it.
     * AlarmEventAdapter hides the picture while it is null.
     */
    private String alarm_small_image;

    public MessageInfo(Context context, AlarmInfo alarm) {
        id = alarm.dev_id;
        alarmId = alarm.alarm_id;
        name = alarm.dev_name;
        // The fallback for codes missing from the table. For example, alarm_type 2 gives
        // alarminfo_move, while 6 gives alarminfo_people.
        int textRes = R.string.alarminfo_people;
        // The loop does not stop at the first match, but the codes are distinct, so at most one
        // entry can match.
        for (int i = 0; i < TYPE_CODES.length; i++) {
            if (TYPE_CODES[i] == alarm.alarm_type) {
                textRes = TYPE_TEXTS[i];
            }
        }
        // Resolved here, so the context is not kept in the message.
        type = context.getString(textRes);
        message = alarm.alarm_msg;
        time = alarm.alarm_time;
        // Goes through the setter so that a null id becomes "".
        setLink_img_id(alarm.link_img_id);
    }

    public String getId() {
        return id;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getLink_img_id() {
        return link_img_id;
    }

    public void setLink_img_id(String link_img_id) {
        this.link_img_id = link_img_id == null ? "" : link_img_id;
    }

    public String getAlarm_small_image() {
        return alarm_small_image;
    }

    public void setAlarm_small_image(String alarm_small_image) {
        this.alarm_small_image = alarm_small_image;
    }

    /**
     * An empty message, filled from a saved message list (ListFileReader).
     */
    public MessageInfo() {
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }
}
