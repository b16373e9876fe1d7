package com.obnoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.LoginHelper;
import com.norvalia.callback.RechargeCallback;
import com.norvalia.data.RechargeRecord;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BalanceRequest;
import com.norvalia.request.NewsRequest;
import com.norvalia.request.OnlineDetailLoader;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;

/**
 * The app's base screen: BasePage's drawer shell plus the members the app's screens share.
 * It also receives the local broadcasts "drawer_menu" (drawer entries and sign-out items) and
 * "token_send" (device binding), which are sent from screens of any kind.
 */
public class BaseActivity extends BasePage {

    public static int walletType = 1, selectedWalletType = 1;
    public static String smsCenterNumber = "", serviceId = "", serviceKey = "", newsText = "", operatorName = "";
    public static boolean firstRetailerLoad, firstMemberLoad;

    public int walletMode = 1, selectedWallet = 1;
    public String confirmMessage = "", selectedServiceType = "", selectedServiceCode = "", serviceCode = "", operatorCode = "";
    public boolean showRechargeType, rechargeTypeEnabled;

    /** The BaseActivity on screen, used for the dialogs of device binding. */
    static BaseActivity activeScreen;

    /** Registered once on the application context, so it also serves screens that are no BaseActivity. */
    static BroadcastReceiver menuReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (menuReceiver == null) {
            menuReceiver = createMenuReceiver();
            registerReceiver(getApplicationContext(), menuReceiver, "drawer_menu");
            registerReceiver(getApplicationContext(), menuReceiver, "token_send");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeScreen = this;
    }

    @Override
    protected void onPause() {
        if (activeScreen == this)
            activeScreen = null;
        super.onPause();
    }

    static BroadcastReceiver createMenuReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dialogs need the screen on top; without a BaseActivity there, none are shown.
                Context screen = activeScreen != null ? activeScreen : context;
                if (intent.getAction().equals("token_send")) {
                    // Maps this device's push token on the server (MapDeviceID).
                    new BaseActivity().syncDeviceMapping(screen, new SessionManage(screen),
                            activeScreen != null && intent.getBooleanExtra("success_dialog", false),
                            activeScreen != null && intent.getBooleanExtra("progressNeed", false));
                    return;
                }
                String menuName = intent.getStringExtra("menu_name");
                Intent i;
                if (menuName.equals(context.getString(R.string.home_page))) {
                    i = new Intent(context, HomePage.class);
                } else if (menuName.equals(context.getString(R.string.trnstatus))) {
                    i = new Intent(context, TransactionStatus.class);
                } else if (menuName.equals(ResponseHandler.getChatTitle())) {
                    i = new Intent(context, Chat_main_Activity.class);
                } else if (menuName.equals(context.getString(R.string.ministatement))) {
                    openMiniStatement(screen);
                    return;
                } else if (menuName.equals(context.getString(R.string.contactus))) {
                    i = new Intent(context, ContactUs.class);
                    i.putExtra("tag", "contactus");
                } else if (menuName.equals(context.getString(R.string.btn_logout))) {
                    new BaseActivity().signOut(context);
                    return;
                } else return;
                openScreen(context, i);
            }
        };
    }

    // The last recharges (GetLastRecharge), shown by LastRecharge, which returns to the home page.
    static void openMiniStatement(final Context context) {
        new OnlineDetailLoader(context, new RechargeCallback() {
            @Override
            public void onDetailsLoaded(ArrayList<RechargeRecord> records) {
                if (ResponseHandler.getResponseStatus().equals("0")) {
                    Intent i = new Intent(context, LastRecharge.class);
                    i.putExtra("returnPage", "home");
                    openScreen(context, i);
                } else {
                    showErrorDialog(context, ResponseHandler.getResponseMessage(), R.drawable.error);
                }
            }
        }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE").execute("GetLastRecharge");
    }

    // The new screen replaces the task, as the app's screens finish when they open another.
    static void openScreen(Context context, Intent i) {
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    // Back to the login screen; the next login builds the home menu from its own rights.
    public void signOut(Context context) {
        AppGlobals.operatorList = null;
        openScreen(context, new Intent(context, LoginActivity.class));
    }

    public void logout(Context context) {
        signOut(context);
    }

    public static void showWalletChooser(final Context context, final CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                walletType = selectedWalletType = item + 1;
                ((BaseActivity) context).walletMode = ((BaseActivity) context).selectedWallet = item + 1;
                ((RetryListener) context).onWalletSelected(item + 1);
            }
        });
        builder.create().show();
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // Gives LoginHelper the context its service menu is built with.
    public void prepareMenu(Context context) {
        new LoginHelper(context);
    }

    // First load after login: the balance with the discount (the login reply has no discount) and the news for the ticker.
    public void loadInitialData(final Context context) {
        refreshBalance();
        new NewsRequest(context, new ComplaintListener() {
            @Override
            public void onResponse(String news) {
                if (ResponseHandler.getStatusCode().equals("0")) {
                    newsText = news;
                    Intent newIntent = new Intent("home_bal_update");
                    newIntent.putExtra("news", news);
                    newIntent.putExtra("isBal", false);
                    newIntent.putExtra("isNews", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
                }
            }
        }).execute("GetNewsList");
    }

    /**
     * Sends a recharge or bill payment (action MobileRecharge, DTHRecharge or PostPaidBillPay) for the
     * customer number and amount; code is the operator code, rechargeType "0" topup or "1" scheme
     * (BalanceRequest hands them to RequestBuilder as customer no., amount, type, operator code).
     * The host screen is a RetryListener: resetForm() after success, onWalletSelected(0) otherwise.
     */
    public void doRecharge(final Context context, String mobile, double amount, String rechargeType, String action, String code) {
        try {
            if (isNetworkConnected(context)) {
                new BalanceRequest(context, new ComplaintListener() {
                    @Override
                    public void onResponse(String response) {
                        if (ResponseHandler.getStatusCode().equals("0")) {
                            showErrorDialog(context, ResponseHandler.getStatusMessage(), R.drawable.success);
                            ((RetryListener) context).resetForm();
                        } else {
                            showErrorDialog(context, ResponseHandler.getStatusMessage(), R.drawable.error);
                            ((RetryListener) context).onWalletSelected(0);
                        }
                    }
                }, mobile, amount, 0, rechargeType, code, "BALANCE", "DISCOUNT", "TRUE").execute(action);
            } else {
                showErrorDialog(context, context.getString(R.string.checkinternet), R.drawable.error);
                ((RetryListener) context).onWalletSelected(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void performRecharge(Context context, String mobile, double amount, String rechargeType, String action, String code) {
        doRecharge(context, mobile, amount, rechargeType, action, code);
    }

    public void submitPayment(Context context, String mobile, double amount, String rechargeType, String action, String code) {
        doRecharge(context, mobile, amount, rechargeType, action, code);
    }

    // The path of members above the level limit whose recharge mode is "1"; the server takes the
    // same request.
    public void doLevelRecharge(Context context, String mobile, double amount, String rechargeType, String action, String code) {
        doRecharge(context, mobile, amount, rechargeType, action, code);
    }

    public void performRechargeRequest(Context context, String mobile, double amount, String rechargeType, String action, String code) {
        doLevelRecharge(context, mobile, amount, rechargeType, action, code);
    }

    public void startRechargeRequest(Context context, String mobile, double amount, String rechargeType, String action, String code) {
        doLevelRecharge(context, mobile, amount, rechargeType, action, code);
    }

    public void submitOnlinePayment(Context context, String mobile, double amount, String rechargeType, String action, String code) {
        doLevelRecharge(context, mobile, amount, rechargeType, action, code);
    }
}
