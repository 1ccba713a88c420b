package com.getui.demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.Player.web.response.AlarmInfo;
import com.alibaba.fastjson.JSON;
import com.eyeview.R;
import com.garlatia.AcShowAlarm;
import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.igexin.sdk.GTIntentService;

import java.nio.charset.StandardCharsets;

/**
 * Receives the pushes: an alarm (the server's alarm message as JSON) is notified on channel alarmChannelId and,
 * unless an alarm popup or the login screen is up, shown in AcShowAlarm. A push that is not an
 * alarm (no alarm_id) is kept in AppMain's system messages.
 */
public class DemoIntentService extends GTIntentService {
    public static String alarmChannelId = "alarm_push";

    @Override
    public void onReceivePayload(Context context, byte[] payload) {
        AlarmInfo alarm = JSON.parseObject(new String(payload, StandardCharsets.UTF_8), AlarmInfo.class);
        if (alarm.alarm_id == null) {
            ((AppMain) getApplication()).getMessages().add(new MessageInfo(context, alarm));
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(alarmChannelId, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, alarmChannelId);
        }
        manager.notify(String.valueOf(alarm.alarm_id).hashCode(), builder.setSmallIcon(R.drawable.default_img)
                .setContentTitle(alarm.dev_name).setContentText(alarm.alarm_time).build());
        if (!AcShowAlarm.alarmShowing) {
            startActivity(new Intent(context, AcShowAlarm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("cameraName", alarm.dev_name).putExtra("alarmTime", alarm.alarm_time)
                    .putExtra("alarmType", alarm.alarm_type).putExtra("alarmChNo", alarm.channel));
        }
    }
}
