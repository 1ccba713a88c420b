/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDateTime (not served by any registry):
 * a date and time (month 1-12), passed between screens in Intents.
 */
package com.Player.Source;

import java.io.Serializable;

public class TDateTime implements Serializable {
    private static final long serialVersionUID = 1L;
    public int iYear;
    public int iMonth;
    public int iDay;
    public int iHour;
    public int iMinute;
    public int iSecond;
}
