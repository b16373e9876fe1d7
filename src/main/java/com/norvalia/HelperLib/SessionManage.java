/*
 * Stores the push token, whether the server has mapped it, and the SMS PIN in the app-private
 * SharedPreferences file "SessionManage". Before a value is first set, the string getters return
 * "" and isTokenRegistered returns false. getDeviceId, getToken and isTokenSent read the same keys
 * as the primary getters.
 */
package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token of this device, whether the server has it mapped, and the SMS PIN of the
 * last login, across app starts.
 */
public class SessionManage {

    private static final String PREF_NAME = "SessionManage";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_DEVICE_MAPPED = "deviceMapped";
    private static final String KEY_SMS_PIN = "smsPin";

    SharedPreferences pref;

    public SessionManage(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setDeviceToken(String token) {
        // apply() writes to disk in the background, but the new value can be read back from pref
        // at once.
        pref.edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    public String getDeviceToken() {
        return pref.getString(KEY_DEVICE_TOKEN, "");
    }

    public String getDeviceId() {
        return getDeviceToken();
    }

    public String getToken() {
        return getDeviceToken();
    }

    public void setDeviceMapped(boolean mapped) {
        pref.edit().putBoolean(KEY_DEVICE_MAPPED, mapped).apply();
    }

    /**
     * Both isTokenRegistered and isTokenSent read the deviceMapped flag that setDeviceMapped
     * writes.
     */
    public boolean isTokenRegistered() {
        return pref.getBoolean(KEY_DEVICE_MAPPED, false);
    }

    public boolean isTokenSent() {
        return isTokenRegistered();
    }

    public void setSmsPin(String pin) {
        pref.edit().putString(KEY_SMS_PIN, pin).apply();
    }

    public String getSmsPin() {
        return pref.getString(KEY_SMS_PIN, "");
    }
}
