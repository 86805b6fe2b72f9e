/*
 * Defines four public string constants, each holding the same text as its own name.
 */
package com.welvilin.welvilin.utils.pref;

public class PrefenrenceKeys {
     public static final String ACCOUNT = "ACCOUNT";
     public static final String PASSWORD = "PASSWORD";
     public static final String TOKEN = "TOKEN";
     public static final String LOGININFO = "LOGININFO";
}
