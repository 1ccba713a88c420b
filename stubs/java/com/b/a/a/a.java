/*
 * Stand-in for an obfuscated class of unknown origin (com.b.a.a.a): the app only stores the push
 * client id in its static field c.
 */
package com.b.a.a;

public class a {
    public static String c;
}
