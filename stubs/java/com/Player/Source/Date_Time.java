/*
 * Stand-in for the vendor device SDK type com.Player.Source.Date_Time (not served by any registry):
 * the device-side time of a record search (month 1-12).
 */
package com.Player.Source;

public class Date_Time {
    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
