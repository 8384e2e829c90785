/*
 * Shared static strings: a preferences key, a writable post value and an SDK version label.
 */
package com.renlalia.princess;

public class C {
    public static final String PREF_KEY = "pm.auth.pref.key";
	public static String szPost = "";
    
    public static String SDK_VER = "1.1.0";
}
