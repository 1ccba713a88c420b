/*
 * Stand-in for the vendor device SDK type com.Player.Source.TCameraParam (not served by any registry):
 * a camera's image parameters.
 */
package com.Player.Source;

public class TCameraParam {
    public int iIfPictureFlip;
}
