/*
 * Keeps one lazily created AppPreferences shared process-wide and stores the user id under a fixed
 * key. init must run before setUserId; getUserId returns "" whenever the read throws, including
 * before init.
 */
package com.jj.arcade.utils;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

public class GlobalVars {
    private static AppPreferences appPreferences;
    private static final String USER_ID = "USER_ID";

    public static void init(Context context) {
        if (appPreferences == null) {
            appPreferences = new AppPreferences(context);
        }
    }

    public static String getUserId() {
        try {
            return appPreferences.getString(USER_ID);
        } catch (Exception err) {
            return "";
        }
    }

    public static void setUserId(String userId) {
        appPreferences.put(USER_ID, userId);
    }
}
