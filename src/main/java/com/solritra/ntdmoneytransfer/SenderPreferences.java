/*
 * Stores details of the current sender in a private SharedPreferences file. Every key, and the
 * file name too, starts with ApiConfig.getPrefix(). saveSenderDetails writes all eight values in
 * one edit, and readInt and readString read them back by key with a caller-supplied default.
 */
package com.solritra.ntdmoneytransfer;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvalia.data.ApiConfig;

public class SenderPreferences {
    /**
     * Besides being a key name, this string is the name of the preferences file the Context
     * constructor opens.
     */
    private static final String sendTokenKey = ApiConfig.getPrefix()+"_isSendToken";

    private static final String senderNoKey = ApiConfig.getPrefix()+"_Sender_No_KEY";
    public static final String senderMobKey = ApiConfig.getPrefix()+"_Sender_Mob_No_KEY";
    private static final String senderNameKey = ApiConfig.getPrefix()+"_Sender_Name_KEY";
    private static final String senderLimitKey = ApiConfig.getPrefix()+"_Sender_Limit_KEY";
    static final String verifyChargeKey = ApiConfig.getPrefix()+"_Verify_Charge_KEY";
    static final String impsStatusKey = ApiConfig.getPrefix()+"_IMPS_Status_KEY";
    static final String neftStatusKey = ApiConfig.getPrefix()+"_NEFT_Status_KEY";
    static final String locationEnableKey = ApiConfig.getPrefix()+"_LOCATION_Enable_KEY";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Only the Context constructor sets prefs, so an instance made here must not call readInt,
     * readString or saveSenderDetails.
     */
    public SenderPreferences() {
    }

    public SenderPreferences(Context context) {
        prefs = context.getSharedPreferences(sendTokenKey, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultVal when the key has never been saved.
     */
    int readInt(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    public String readString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public void saveSenderDetails(int senderNo, String senderMobNo, String senderName, String senderLimit,
                                  String verifyCharge, int impsStatus, int neftStatus, int locationEnable) {
        // A new editor is taken on every call, and the previous one is replaced.
        editor = prefs.edit();
        editor.putInt(senderNoKey, senderNo);
        editor.putString(senderMobKey, senderMobNo);
        editor.putString(senderNameKey, senderName);
        editor.putString(senderLimitKey, senderLimit);
        editor.putString(verifyChargeKey, verifyCharge);
        editor.putInt(impsStatusKey, impsStatus);
        editor.putInt(neftStatusKey, neftStatus);
        editor.putInt(locationEnableKey, locationEnable);
        // apply() updates the in-memory values at once and writes to disk in the background. All
        // eight values are committed together.
        editor.apply();
    }
}
