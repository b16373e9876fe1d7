/*
 * Static, mutable values that every screen reads and writes, with no methods of their own. They
 * hold member levels, the home grid, request settings, request and result codes, the
 * DTH-activation choices, the open dialogs and menu labels. Because they are plain static fields,
 * they last only as long as the app process, and a new process starts them again at their initial
 * values. The values written on one screen are what the next screen reads, so the order in which
 * screens set them matters.
 */
package com.norvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.norvalia.common.DthOffer;
import com.norvalia.model.MenuEntry;
import com.norvalia.model.OptionItem;

import java.util.ArrayList;

/**
 * App-wide values shared between screens: member levels, the home grid, request settings,
 * request/result codes, the DTH-activation choices, the open dialogs and the menu labels.
 */
public class AppGlobals {

    // user level (RTLEVEL), set under each screen's name
    public static int userLevel, currentLevel, memberLevel, rechargeLevel;

    // level threshold
    public static int levelLimit, requiredLevel, retailerLevel, maxMemberLevel, rtLevel, levelThreshold,
            statusMenuLevel, rechargeMenuLevel, minStatusMenuLevel, minRtLevel, minimumLevel, rechargeStatusLevel;

    // home grid, built by LoginHelper.buildServiceMenu
    public static ArrayList<MenuEntry> operatorList;

    // form field of DoLogin / ValidateOTP
    public static String requestParamKey = "sRequest";

    // request timeout (ms)
    public static int requestTimeout = 60000;
    /**
     * timeout and REQUEST_TIMEOUT start at the same 60000 ms as requestTimeout but are separate
     * non-final fields, so changing one leaves the other two as they were.
     */
    public static int timeout = 60000;
    public static int REQUEST_TIMEOUT = 60000;

    // request and result codes
    public static final int kycRequestCode = 600;
    /**
     * REQUEST_KYC and kycRequestCode are both final 600, so a result launched with either one
     * matches a check against the other.
     */
    public static final int REQUEST_KYC = 600;
    public static final int kycStatusAdded = 1;
    public static final int KYC_STATUS_SUCCESS = 1;
    public static final int kycStatusCancelled = 2;
    /**
     * This is the platform's success code, Activity.RESULT_OK, and not a value specific to KYC.
     */
    public static final int kycResultCode = Activity.RESULT_OK;
    public static final int kycDetailsSaved = 1;
    public static final int kycDetailsDiscarded = 0;
    public static final int pdfRequestCode = 6;
    public static final int imageRequestCode = 7;
    /**
     * IMAGE_REQUEST_CODE repeats imageRequestCode (7), and the two add-recipient codes below share
     * 700.
     */
    public static final int IMAGE_REQUEST_CODE = 7;
    public static final int REQUEST_ADD_RECIPIENT = 700;
    public static final int addRecipientRequestCode = 700;
    public static final int refreshRequestCode = 500;

    public static String defaultSessionValue = "";

    public static String themeName, selectedTheme, themeColor;

    // DTH activation choices
    public static String operatorCode = "";
    public static String boxTypeId = "";
    public static String connectionTypeCode = "";
    public static String languageName = "";
    public static String offerCode = "";
    public static String connectionCount = "";
    public static ArrayList<OptionItem> boxTypeList, connectionTypeList, languageList;
    public static ArrayList<DthOffer> offerList;

    /**
     * Only one progress dialog and one alert dialog can be referenced at a time, so assigning a
     * new one drops the reference to the one held before.
     */
    public static ProgressDialog progressDialog;
    public static AlertDialog alertDialog;

    // menu labels
    public static String registrationLabel, topupLabel, memberDebitLabel, voucherLabel, complaintLabel,
            complaintStatusLabel, reportsLabel, voucherSummaryLabel, settingLabel, topupRequestLabel,
            topupRequestListLabel, redeemLabel, chatTitle, dthActivationLabel, trnStatusLabel, kycUploadLabel,
            postpaidLabel, prepaidLabel, dthLabel, busPrivateLabel, busStLabel, flightBookingLabel,
            hotelBookingLabel, moneyTransferLabel, offlineServicesLabel, irctcLabel, movieBookingLabel,
            expressLabel, ecommerceLabel;
}
