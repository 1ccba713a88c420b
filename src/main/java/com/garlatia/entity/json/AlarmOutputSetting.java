package com.garlatia.entity.json;

import com.garlatia.entity.BaseCommandModel;

/**
 * Sets one alarm output (relay): custom function Operation 105, Request_Type 1, Value.Channel and
 * Value.Enable (0 close, 1 auto, 2 open). The device answers Result 1 when it took the value.
 */
public class AlarmOutputSetting extends BaseCommandModel {
    private int Operation;
    private int Request_Type;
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

    public void setValue(ValueBean value) {
        Value = value;
    }

    public static class ValueBean {
        private int Channel;
        private int Enable;

        public void setChannel(int channel) {
            Channel = channel;
        }

        public void setEnable(int enable) {
            Enable = enable;
        }
    }
}
