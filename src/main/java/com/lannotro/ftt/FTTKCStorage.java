/*
 * Stores and reads string settings in one SharedPreferences file, reached through the activity
 * given to SetActivity, which must be called before any other method. SetSettingName changes which
 * file all later calls use.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.SharedPreferences;

public class FTTKCStorage {
    static Activity m_Activity;
    private static String PREFS_NAME = "MySettings";

    public static boolean SettingExisits(String sKey) {
        return m_Activity.getSharedPreferences(PREFS_NAME, 0).contains(sKey);
    }

    public static String LoadSetting(String sKey) {
        // A missing key gives an empty string, so only SettingExisits can tell it apart from a
        // stored empty value.
        return m_Activity.getSharedPreferences(PREFS_NAME, 0).getString(sKey, "");
    }

    public static void SaveSetting(String sKey, String sValue) {
        SharedPreferences.Editor editor = m_Activity.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(sKey, sValue);
        // commit writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

    public static void SetActivity(Activity a) {
        m_Activity = a;
    }

    public static void SetSettingName(String sName) {
        PREFS_NAME = sName;
    }
}
