/*
 * Builds the menu of services a logged-in member may use, and performs the login call. login posts
 * one form parameter with Volley and parses the MRRESP object from the reply. On status "0" it
 * copies the profile into ResponseHandler and sets the AppGlobals level fields, and on any reply
 * that parses it passes the status code to the listener. loadServiceMaps must run before
 * buildServiceMenu, which picks one of three code-to-item maps by user level and keeps only the
 * codes in the member's rights. The result, plus Support and notification entries, goes to
 * AppGlobals.operatorList; all shared state, including the Context set by the constructor, is held
 * in static fields.
 */
package com.norvalia;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.MenuEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem;
import com.norvalia.listener.ComplaintListener;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper extends BasePage
{

    /**
     * Each map keys ServiceItems by service code; loadServiceMaps fills them and buildServiceMenu
     * reads them.
     */
    static HashMap<String,ServiceItem> rechargeServiceMap,billServiceMap, utilityServiceMap;
    static ServiceItem rechargeServiceItem, billServiceItem, utilityServiceItem;
    static int[] menuIcons;
    static String[] menuNames;
    static MenuEntry menuEntry;
    SessionManage sessionManager;
    /**
     * Static, so every static method uses the Context of the most recently constructed
     * LoginHelper.
     */
    static Context context;

    public LoginHelper(Context con){
        context = con;
    }


    /**
     * In each group the i-th title, i-th icon and i-th code are taken together, so these arrays
     * must line up by index, and the icon and code arrays must be at least as long as the title
     * array. Recharge and bill entries share the main-menu icons; utility entries use the
     * service-menu icons.
     */
    public static void loadServiceMaps(){
        rechargeServiceMap = new HashMap<>();
        String[] rechargeNames = loadMainMenuTitles(context);
        for(int i=0;i<rechargeNames.length;i++){
            rechargeServiceItem = new ServiceItem();
            rechargeServiceItem.setName(rechargeNames[i]);
            rechargeServiceItem.setIcon(getMainMenuIconIds()[i]);
            rechargeServiceMap.put(getRechargeCodes()[i], rechargeServiceItem);
        }

        billServiceMap = new HashMap<>();
        String[] billNames = loadMainMenuTitlesCopy(context);
        for(int i=0;i<billNames.length;i++){
            billServiceItem = new ServiceItem();
            billServiceItem.setName(billNames[i]);
            billServiceItem.setIcon(getMainMenuIconIds()[i]);
            billServiceMap.put(getBillCodes()[i], billServiceItem);
        }

        utilityServiceMap = new HashMap<>();
        String[] utilityNames = loadServiceMenuTitles(context);
        for(int i=0;i<utilityNames.length;i++){
            utilityServiceItem = new ServiceItem();
            utilityServiceItem.setName(utilityNames[i]);
            utilityServiceItem.setIcon(getServiceMenuIconIds()[i]);
            utilityServiceMap.put(getDmrCodes()[i], utilityServiceItem);
        }
    }

    /**
     * Users at or above levelLimit get the utility group, levelLimit-2 the recharge group and
     * levelLimit-1 the bill group. Any other level leaves menuNames and menuIcons as an earlier
     * call set them, so those arrays must already exist.
     */
    public static void buildServiceMenu(){

        if(AppGlobals.userLevel>=AppGlobals.levelLimit)
        {
            String[] utilityNames = loadServiceMenuTitles(context);
            // Matches are packed from the front, so slots after the last match stay null with icon
            // 0; e.g. if only codes 0 and 2 of three are in the rights, they land at slots 0 and 1
            // and slot 2 stays empty.
            int i11 = 0;
            menuNames = new String[utilityNames.length];
            menuIcons = new int[getServiceMenuIconIds().length];

            for (int i = 0; i < utilityNames.length; i++)
            {
                // Every code that passes this check must also be a key of utilityServiceMap,
                // because the item fetched next is used without a null check.
                if (LoginHelper.contains2(ResponseHandler.getMemberRights(), getDmrCodes()[i]))
                {
                    utilityServiceItem = utilityServiceMap.get(getDmrCodes()[i]);
                    menuNames[i11] = utilityServiceItem.getName();
                    menuIcons[i11] = utilityServiceItem.getIcon();
                    i11++;
                }
            }
        }else if(AppGlobals.userLevel == AppGlobals.levelLimit-2){
            String[] rechargeNames = loadMainMenuTitles(context);
            int i22 = 0;
            menuNames = new String[rechargeNames.length];
            menuIcons = new int[getMainMenuIconIds().length];

            for (int i = 0; i < rechargeNames.length; i++)
            {
                if (LoginHelper.contains2(ResponseHandler.getMemberRights(), getRechargeCodes()[i]))
                {
                    rechargeServiceItem = rechargeServiceMap.get(getRechargeCodes()[i]);
                    menuNames[i22] = rechargeServiceItem.getName();
                    menuIcons[i22] = rechargeServiceItem.getIcon();
                    i22++;
                }
            }
        }else if(AppGlobals.userLevel == AppGlobals.levelLimit-1){
            String[] billNames = loadMainMenuTitlesCopy(context);
            int i33 = 0;
            menuNames = new String[billNames.length];
            menuIcons = new int[getMainMenuIconIds().length];

            for (int i = 0; i < billNames.length; i++)
            {
                if (LoginHelper.contains2(ResponseHandler.getMemberRights(), getBillCodes()[i]))
                {
                    billServiceItem = billServiceMap.get(getBillCodes()[i]);
                    menuNames[i33] = billServiceItem.getName();
                    menuIcons[i33] = billServiceItem.getIcon();
                    i33++;
                }
            }
        }

        // operatorList is rebuilt from scratch on each call, from whichever menuNames and
        // menuIcons are current.
        int nvalues = menuNames.length;
        AppGlobals.operatorList = new ArrayList<>();

        for (int i = 0; i < nvalues; i++)
        {
            // Skips the unfilled trailing slots left by the packing above.
            if(menuNames[i] == null || menuIcons[i] == 0)
                continue;
            menuEntry = new MenuEntry();
            menuEntry.setName(menuNames[i]);

            menuEntry.setIcon(menuIcons[i]) ;

            AppGlobals.operatorList.add(menuEntry);

        }

        // Support is appended after the permitted services at every level.
        menuEntry = new MenuEntry();
        menuEntry.setName("Support");
        menuEntry.setIcon(R.drawable.support);
        AppGlobals.operatorList.add(menuEntry);

        menuEntry = new MenuEntry();
        menuEntry.setName(context.getResources().getString(R.string.notification_txt));
        menuEntry.setIcon(R.drawable.drawer_notification);
        // The notification entry goes at index 4, counting Support. When the list holds four or
        // fewer entries, it goes last.
        AppGlobals.operatorList.add(Math.min(4, AppGlobals.operatorList.size()), menuEntry);
    }

    /**
     * Exact, case-sensitive match against each element; a null array makes Arrays.asList throw.
     */
    public static boolean contains2(String[] array,String value) {
        return Arrays.asList(array).contains(value);
    }

    /**
     * METHOD_NAME is used only to build the network error message, Mainurl is appended to the base
     * URL after "service.asmx/", and param is the single POST field. The progress dialog shown
     * first is dismissed here only on failure paths; on a reply that parses, it stays up and the
     * listener is called.
     */
    public void login(final String METHOD_NAME, final String Mainurl, final String loginid, final String pwd, final String param, final ComplaintListener listener)  {

        showProgressDialog(context);

        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx/" + Mainurl;
            String req = url;
            StringRequest mrtreq = new StringRequest(Request.Method.POST,
                    req, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {

                    // Cancel the request once it success
                    AppController.getInstance().getRequestQueue().cancelAll("Send_Login");

                    if (response != null
                            && !response.isEmpty()) {

                        try {
                            // The reply may wrap the JSON in other text, so only the span from the
                            // first '{' to the last '}' is parsed. With no brace at all,
                            // substring(-1, 0) throws and the generic catch below handles it.
                            int val = response.indexOf("{");
                            int eval = response.lastIndexOf("}");
                            String result = response.substring(val, eval + 1);
                            JSONObject jsonRootObject = new JSONObject(result);
                            JSONObject jsonChildObject = jsonRootObject
                                    .getJSONObject("MRRESP");
                            ResponseHandler.setStatusMessage(jsonChildObject.getString("STMSG"));
                            ResponseHandler.setStatusCode(jsonChildObject.getString("STCODE"));

                            // Profile fields are stored only on status "0"; for any other status
                            // only STMSG and STCODE are updated.
                            if(ResponseHandler.getStatusCode().equals("0"))
                            {
                                sessionManager = new SessionManage(context);

                                ResponseHandler.setLoginId(loginid);
                                ResponseHandler.setPassword(pwd);
                                String rights = jsonChildObject.getString("MRIGHTS");
                                // The split does no trimming, so "A, B" yields "A" and " B", and "
                                // B" will not match the code "B" in contains2.
                                String[] Arights = rights.split(",");

                                ResponseHandler.setBalance(jsonChildObject.getString("BAL"));
                                ResponseHandler.setMemberCode(jsonChildObject.getString("MEMBERCODE"));
                                ResponseHandler.setFirstName(jsonChildObject.getString("FNAME"));
                                ResponseHandler.setLastName(jsonChildObject.getString("LNAME"));
                                ResponseHandler.setBirthDate(jsonChildObject.getString("BDATE"));
                                ResponseHandler.setCommission(jsonChildObject.getString("COMM"));
                                ResponseHandler.setCity(jsonChildObject.getString("CITY"));
                                ResponseHandler.setEmail(jsonChildObject.getString("EMAIL"));
                                ResponseHandler.setPattern(jsonChildObject.getString("PATTERN"));
                                ResponseHandler.setFirm(jsonChildObject.getString("FIRM"));
                                ResponseHandler.setAddress(jsonChildObject.getString("ADD"));

                                ResponseHandler.setMobileNo(jsonChildObject.getString("MOBNO"));
                                ResponseHandler.setSmsPassword(jsonChildObject.getString("SMSPWD"));
                                // Saves the SMS pin already held in ResponseHandler to the
                                // session; the value just read from SMSPWD goes to setSmsPassword,
                                // not to this pin.
                                sessionManager.setSmsPin(ResponseHandler.getSmsPin());
                                ResponseHandler.setSmsTo(jsonChildObject.getString("SMSTO"));
                                ResponseHandler.setMemberType(jsonChildObject.getString("MEMBERTYPE"));
                                ResponseHandler.setMemberId(jsonChildObject.getString("MEMBERID"));
                                ResponseHandler.setLoginLogId(jsonChildObject.getString("LOGINLOGID"));

                                ResponseHandler.setSmsPinRequired(jsonChildObject.getBoolean("SMSPINREQ"));
                                ResponseHandler.setCustomerCareNo(jsonChildObject.getString("CUNO"));
                                ResponseHandler.setCustomerCareEmail(jsonChildObject.getString("CUEMAIL"));
                                ResponseHandler.setCustomerCareSite(jsonChildObject.getString("CUSITE"));
                                ResponseHandler.setCustomerCareAddress1(jsonChildObject.getString("CUADD1"));
                                ResponseHandler.setCustomerCareAddress2(jsonChildObject.getString("CUADD2"));
                                ResponseHandler.setCustomerCareAddress3(jsonChildObject.getString("CUADD3"));
                                ResponseHandler.setCustomerCareCity(jsonChildObject.getString("CUCITY"));
                                ResponseHandler.setCustomerCareState(jsonChildObject.getString("CUSTATE"));

                                ResponseHandler.setParentId(jsonChildObject.getString("PARENTID"));
                                ResponseHandler.setParentFirm(jsonChildObject.getString("PARENTFIRM"));
                                ResponseHandler.setRtLevel(jsonChildObject.getString("RTLEVEL"));
                                ResponseHandler.setCtWallet(jsonChildObject.getString("CWT"));
                                // The level limit is set to "0" here rather than read from the
                                // reply.
                                ResponseHandler.setLevelLimit("0");
                                ResponseHandler.setCtToken(jsonChildObject.getString("CTI"));
                                ResponseHandler.setVersion(jsonChildObject.getString("VER"));
                                ResponseHandler.setOldVersion(jsonChildObject.getString("MVER"));
                                ResponseHandler.setPath(jsonChildObject.getString("PATH"));
                                ResponseHandler.setShowPopupPages(jsonChildObject.getString("PGS"));
                                ResponseHandler.setOs(jsonChildObject.getString("OS"));
                                ResponseHandler.setAndroidPath(jsonChildObject.getString("AN"));
                                ResponseHandler.setPaymentChannelName(jsonChildObject.getString("PCN"));
                                ResponseHandler.setServiceTypeId(jsonChildObject.getInt("STID"));
                                ResponseHandler.setPaymentChannelCode(jsonChildObject.getString("PC"));

                                ResponseHandler.setWalletType(jsonChildObject.getInt("WT"));
                                ResponseHandler.setChannelNo(jsonChildObject.getInt("CHN"));

                                ResponseHandler.setParentName(jsonChildObject.getString("PARENTNAME"));
                                ResponseHandler.setParentMobile(jsonChildObject.getString("PARENTMOBILE"));
                                ResponseHandler.setTc(jsonChildObject.getInt("TC"));

                                // CTCS is an integer flag: only 1 enables it, and any other value
                                // disables it.
                                int ICTC = jsonChildObject.getInt("CTCS");
                                if (ICTC == 1) {
                                    ResponseHandler.setCtcsEnabled(true);
                                } else {
                                    ResponseHandler.setCtcsEnabled(false);
                                }

                                // OTP and DEVID are optional and default to 0 and "". Every other
                                // key read with getString, getInt or getBoolean throws
                                // JSONException when missing, which shows the error dialog and
                                // skips the listener.
                                ResponseHandler.setOtpStatus((jsonChildObject.has("OTP"))?jsonChildObject.getInt("OTP"):0);

                                ResponseHandler.setMemberRights(Arights);

                                ResponseHandler.setDeveloperId(jsonChildObject.has("DEVID")?jsonChildObject.getString("DEVID"):"");

                                // Both chains use Integer.parseInt, so a non-numeric string throws
                                // NumberFormatException and ends in the generic catch; every field
                                // in a chain ends up with the same value.
                                AppGlobals.userLevel = AppGlobals.currentLevel = AppGlobals.memberLevel = AppGlobals.rechargeLevel = Integer.parseInt(ResponseHandler.getUserLevel());
                                AppGlobals.levelLimit = AppGlobals.requiredLevel = AppGlobals.retailerLevel = AppGlobals.maxMemberLevel = AppGlobals.rtLevel = AppGlobals.levelThreshold = AppGlobals.statusMenuLevel = AppGlobals.rechargeMenuLevel = AppGlobals.minStatusMenuLevel = AppGlobals.minRtLevel = AppGlobals.minimumLevel = AppGlobals.rechargeStatusLevel = Integer.parseInt(ResponseHandler.getLevelLimit());
                            }
                            // Reached for any status once parsing succeeds, so the listener must
                            // check the code itself.
                            listener.onResponse(ResponseHandler.getStatusCode());

                        } catch (NullPointerException e) {

                            e.printStackTrace();
                            Crashlytics.logException(e);
                            dismissProgressDialog();
                            showErrorDialog(context, context.getResources().getString(R.string.inconvinience),
                                    R.drawable.error);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            dismissProgressDialog();
                            showErrorDialog(context, context.getResources().getString(R.string.inconvinience),
                                    R.drawable.error);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            dismissProgressDialog();
                            showErrorDialog(context, context.getResources().getString(R.string.inconvinience),
                                    R.drawable.error);
                        }

                    } else {
                        // A null or empty body is handled the same way as a parse failure.
                        dismissProgressDialog();
                        showErrorDialog(context, context.getResources().getString(R.string.inconvinience),
                                R.drawable.error);
                    }

                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network failures, including timeouts, arrive here; the message shown is
                    // built from METHOD_NAME and the error.
                    Crashlytics.logException(error);

                    dismissProgressDialog();

                    showErrorDialog(context, buildErrorMessage(context, METHOD_NAME, error),
                            R.drawable.error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    // Volley form-encodes this map into the POST body; it holds a single entry
                    // keyed by AppGlobals.requestParamKey.
                    Map<String, String> headers = new HashMap<>();
                    headers.put(AppGlobals.requestParamKey, param);

                    return headers;
                }
            };

            // One retry, and with a backoff multiplier of 1 Volley doubles the timeout for it:
            // e.g. 30000 ms for the first try, then 60000 ms.
            mrtreq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout,
                    1,
                    1f));

            // The "Send_Login" tag lets the success handler cancel any other pending requests
            // queued under it.
            AppController.getInstance().addToRequestQueue(mrtreq, "Send_Login");

        } catch (Exception e) {

            // Only failures while building or queueing the request reach here; they are printed
            // but not sent to Crashlytics, and the progress dialog stays shown.
            e.printStackTrace();
        }

    }

}
