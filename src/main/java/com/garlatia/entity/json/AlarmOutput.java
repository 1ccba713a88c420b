/*
 * Maps the device's JSON for reading its alarm outputs. The caller sets Operation and
 * Request_Type, and the device's answer fills Result and Value.Channels, one entry for each
 * output.
 */
package com.garlatia.entity.json;

import com.garlatia.entity.BaseCommandModel;

import java.util.List;

/**
 * Alarm outputs (relays) of a device: custom function Operation 105, Request_Type 0 reads them.
 * Value.Channels holds each output's Channel and Enable (0 close, 1 auto, 2 open); Result 1 is OK.
 */
public class AlarmOutput extends BaseCommandModel {
    /**
     * The fields keep their JSON key names, capitals included, because they are matched by name
     * when the object is converted to and from JSON.
     */
    private int Operation;
    private int Request_Type;
    /**
     * 1 means the device answered OK; any other value means the read failed.
     */
    private int Result;
    private ValueBean Value;

    public void setOperation(int operation) {
        Operation = operation;
    }

    public void setRequest_Type(int request_Type) {
        Request_Type = request_Type;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public ValueBean getValue() {
        return Value;
    }

    public void setValue(ValueBean value) {
        Value = value;
    }

    public static class ValueBean {
        private List<ChannelsBean> Channels;

        public List<ChannelsBean> getChannels() {
            return Channels;
        }

        public void setChannels(List<ChannelsBean> channels) {
            Channels = channels;
        }

        public static class ChannelsBean {
            private int Channel;
            /**
             * 0 close, 1 auto, 2 open.
             */
            private int Enable;

            public int getChannel() {
                return Channel;
            }

            public void setChannel(int channel) {
                Channel = channel;
            }

            public int getEnable() {
                return Enable;
            }

            public void setEnable(int enable) {
                Enable = enable;
            }
        }
    }
}
