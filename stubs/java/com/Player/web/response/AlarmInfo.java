/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

import com.alibaba.fastjson.JSON;

/** One alarm message kept by the server. */
public class AlarmInfo {
    public String alarm_id;
    /** umid of the device that raised it. */
    public String dev_id;
    public String dev_name;
    /** Channel number (0-based). */
    public int channel;
    public int alarm_type;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String alarm_time;
    public String alarm_msg;
    /** Id of the alarm picture (see batchCloudQueryFileURL); may be empty. */
    public String link_img_id;
    /** 1 when the picture is kept on the cloud. */
    public int file_source_type;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
