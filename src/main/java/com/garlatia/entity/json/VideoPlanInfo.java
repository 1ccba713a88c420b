/*
 * Maps one channel's recording plan as the device sends and receives it. Result tells whether the
 * call worked, and Value holds the channel number and the plan. The plan lists each weekday, and
 * each weekday lists its schedules; a schedule is a time span in seconds of the day with one
 * enable flag for each recording trigger. The nested beans are Serializable, so a plan can be
 * passed between screens and edited there before it is sent back.
 */
package com.garlatia.entity.json;

import java.io.Serializable;
import java.util.List;

/**
 * Recording plan of one channel (custom function 0x10203, Operation 106). Value.Plan.Week_sect
 * holds one entry per weekday (Week 0..6) with its schedules; times are seconds of the day and
 * each Ena_ flag is 1 on, 0 off, -1 not supported.
 */
public class VideoPlanInfo {
    /**
     * 1 is expected on success, as in this package's other replies.
     */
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

    /**
     * Serializable from here down, so the whole Value, plan included, can be put into an Intent
     * extra.
     */
    public static class ValueBean implements Serializable {
        private int Channel;
        private PlanBean Plan;

        public int getChannel() {
            return Channel;
        }

        public void setChannel(int channel) {
            Channel = channel;
        }

        public PlanBean getPlan() {
            return Plan;
        }

        public void setPlan(PlanBean plan) {
            Plan = plan;
        }

        public static class PlanBean implements Serializable {
            /**
             * One entry per weekday; the list order need not match Week, so find a day by its Week
             * value, not by its index.
             */
            private List<WeekSectBean> Week_sect;

            public List<WeekSectBean> getWeek_sect() {
                return Week_sect;
            }

            public void setWeek_sect(List<WeekSectBean> week_sect) {
                Week_sect = week_sect;
            }

            public static class WeekSectBean implements Serializable {
                /**
                 * The weekday, 0 to 6.
                 */
                private int Week;
                private List<ScheduleBean> Schedule;

                public int getWeek() {
                    return Week;
                }

                public void setWeek(int week) {
                    Week = week;
                }

                public List<ScheduleBean> getSchedule() {
                    return Schedule;
                }

                public void setSchedule(List<ScheduleBean> schedule) {
                    Schedule = schedule;
                }

                public static class ScheduleBean implements Serializable {
                    /**
                     * Seconds from midnight: for example Start_time 28800 and End_time 64800 cover
                     * 08:00 to 18:00.
                     */
                    private int Start_time;
                    private int End_time;
                    /**
                     * Each Ena_ flag is 1 on, 0 off, or -1 when the device does not support that
                     * trigger; keep a -1 as it is, not turned into 0 or 1.
                     */
                    private int Ena_general;
                    private int Ena_motion;
                    private int Ena_inputalarm;
                    private int Ena_analyalarm;

                    public int getStart_time() {
                        return Start_time;
                    }

                    public void setStart_time(int start_time) {
                        Start_time = start_time;
                    }

                    public int getEnd_time() {
                        return End_time;
                    }

                    public void setEnd_time(int end_time) {
                        End_time = end_time;
                    }

                    public int getEna_general() {
                        return Ena_general;
                    }

                    public void setEna_general(int ena_general) {
                        Ena_general = ena_general;
                    }

                    public int getEna_motion() {
                        return Ena_motion;
                    }

                    public void setEna_motion(int ena_motion) {
                        Ena_motion = ena_motion;
                    }

                    public int getEna_inputalarm() {
                        return Ena_inputalarm;
                    }

                    public void setEna_inputalarm(int ena_inputalarm) {
                        Ena_inputalarm = ena_inputalarm;
                    }

                    public int getEna_analyalarm() {
                        return Ena_analyalarm;
                    }

                    public void setEna_analyalarm(int ena_analyalarm) {
                        Ena_analyalarm = ena_analyalarm;
                    }
                }
            }
        }
    }
}
