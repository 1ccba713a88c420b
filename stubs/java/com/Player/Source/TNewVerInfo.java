/*
 * Stand-in for the vendor device SDK type com.Player.Source.TNewVerInfo (not served by any registry):
 * the newest app version (iUpRequire 0 none, 1 optional, 2 forced).
 */
package com.Player.Source;

public class TNewVerInfo {
    public int iUpRequire;
    public String sNewVerNo;
    public String sUpPromptMsg;
    public String sUpDownLinkAddr;
    public String sFileName;
}
