/*
 * Stand-in for the vendor device SDK type com.Player.Source.TAlarmMotionDetect (not served by any registry):
 * a camera's motion detection setting (iLevel 0 = no sensitivity levels).
 */
package com.Player.Source;

public class TAlarmMotionDetect {
    public int iLevel;
    public int bIfEnable;
}
