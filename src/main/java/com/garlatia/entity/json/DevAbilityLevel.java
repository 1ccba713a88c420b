package com.garlatia.entity.json;

import java.util.List;

/**
 * A device's answer to Operation 109 (ability levels). Each Talk_ list has one entry per
 * channel, 1 when that talk type is supported; a device may leave a list out.
 */
public class DevAbilityLevel {
    private int Result;
    private ValueBean Value;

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
        private List<Integer> Talk_Local;
        private List<Integer> Talk_Radio;
        private List<Integer> Talk_Front_End;

        public List<Integer> getTalk_Local() {
            return Talk_Local;
        }

        public void setTalk_Local(List<Integer> talk_Local) {
            Talk_Local = talk_Local;
        }

        public List<Integer> getTalk_Radio() {
            return Talk_Radio;
        }

        public void setTalk_Radio(List<Integer> talk_Radio) {
            Talk_Radio = talk_Radio;
        }

        public List<Integer> getTalk_Front_End() {
            return Talk_Front_End;
        }

        public void setTalk_Front_End(List<Integer> talk_Front_End) {
            Talk_Front_End = talk_Front_End;
        }
    }
}
