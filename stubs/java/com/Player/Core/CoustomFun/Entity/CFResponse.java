/*
 * Stand-in for the vendor device SDK's custom-function reply (not served by any registry):
 * the device's JSON answer to a CallCustomFunc request and the call's return code.
 */
package com.Player.Core.CoustomFun.Entity;

public class CFResponse {
    public int ret;
    public String responseJson;
}
