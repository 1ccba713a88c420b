/*
 * Builds the request body for one channel of a device; the caller sets Operation, Request_Type and
 * Value.Channel before it is sent.
 */
package com.garlatia.entity.json;

import com.garlatia.entity.BaseCommandModel;

/**
 * Request for one channel, e.g. {"Operation":106,"Request_Type":0,"Value":{"Channel":0}}.
 */
public class ChannelInfoReq extends BaseCommandModel {
    private int Operation;
    private int Request_Type;
    private ValueBean Value;

    public void setOperation(int operation) {
        Operation = operation;
    }

    public void setRequest_Type(int request_Type) {
        Request_Type = request_Type;
    }

    public void setValue(ValueBean value) {
        Value = value;
    }

    public static class ValueBean {
        /**
         * The channel number, sent under the key Channel, for example 0 for the first channel.
         */
        private int Channel;

        public void setChannel(int channel) {
            Channel = channel;
        }
    }
}
