/*
 * Serves as the common base activity for the app's screens and as a shared toolbox of static and
 * instance helpers. A subclass calls setContentView, which inflates its layout into the drawer
 * shell and then runs initViews. initViews wires the header, the footer, pull-to-refresh and the
 * side drawer, using session values read from ResponseHandler. Drawer taps run balance,
 * quick-topup and sync requests whose callbacks broadcast results through LocalBroadcastManager;
 * other taps are forwarded as a "drawer_menu" broadcast. The remaining methods build SOAP
 * envelopes for Volley, turn local database cursors into list items, save and encode images, and
 * show dialogs through the shared AppGlobals dialog fields.
 */
package com.norvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.adapter.DrawerAdapter;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.callback.ListCallback;
import com.norvalia.listener.MemberListCallback;
import com.norvalia.listener.OperatorChoiceListener;
import com.norvalia.listener.PaymentModeCallback;
import com.norvalia.callback.RechargeCallback;
import com.norvalia.listener.ServiceListCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.DrawerItem;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.data.GroupItem;
import com.norvalia.model.MemberInfo;
import com.norvalia.data.RechargeRecord;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.norvalia.model.StateItem;
import com.norvalia.request.BalanceRequest;
import com.norvalia.request.DeviceMapRequest;
import com.norvalia.request.GroupListLoader;
import com.norvalia.request.MemberRequest;
import com.norvalia.request.NewsRequest;
import com.norvalia.request.OnlineDetailLoader;
import com.norvalia.request.PatternRequest;
import com.norvalia.request.PaymentModeRequest;
import com.norvalia.request.ServiceListRequest;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get the drawer by calling setContentView(layoutId). They can override isDrawerEnabled
 * and isDrawerToggleEnabled to hide the toolbar or to show a back arrow instead of the drawer
 * toggle.
 */
public class BasePage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static HashMap<String, Integer> iconMap ;
    /**
     * These header and footer views are static, so every instance shares them and they point at
     * the views of whichever activity ran initViews last. updateBalanceLabels writes into them, so
     * it needs at least one initViews call before it runs.
     */
    static TextView headerUserName, footerView, balanceView, discountView, outstandingView;
    /**
     * Address opened in a browser when the footer text is tapped.
     */
    static String homeUrl = "http://www.vendor.example/";
    /**
     * Holds the message from the last failed validateSmsPin call. A later successful validation
     * does not reset it.
     */
    public static String pinErrorMessage = "";
    public DrawerLayout drawerLayout;
    public ListView drawerList;

    /**
     * Initial timeout in milliseconds for the logo and state-list Volley requests. It is passed to
     * DefaultRetryPolicy together with one retry and a backoff multiplier of 1.0.
     */
    public static int requestTimeoutMs = 60000;
    /**
     * Drawer titles read from resources in initViews. buildDrawerItems uses them, and the click
     * handler matches tapped rows against resource strings, so a title change must stay consistent
     * with both.
     */
    String homeLabel,contactUsLabel,logoutLabel,syncLabel,miniStatementLabel,comingSoonLabel,transactionStatusLabel,walletLabel,
            notificationLabel,chatLabel,quickTopupLabel;

    ImageView profileImage;
    SessionManage session;
    MemberRequest memberTask ;   //Master Member call
    PatternRequest patternTask ;
    GroupListLoader groupTask;    //Master Group call
    NewsRequest newsTask;   //Master news  call
    PaymentModeRequest paymentModeTask;   //Master PaymentMode call
    /**
     * Set by refreshBalance after each silent balance fetch.
     */
    String balanceMessage;

    /**
     * Replaced by a new helper in most loaders for the context they are given. loadMemberList and
     * loadServiceSpinnerItems reuse whatever helper is current, which initViews sets at least
     * once.
     */
    com.norvalia.HelperLib.DatabaseHelper dbHelper;
    private Toolbar toolbar;
    static String placeholderText = "";
    private NavigationView navigationView;

    /**
     * Inflated in setContentView before initViews runs, then added to the drawer list as a
     * non-selectable header at position 0.
     */
    View headerView;

    /**
     * Scratch reference that buildDrawerItems reuses for each entry it appends; it has no meaning
     * outside that method.
     */
    DrawerItem currentItem;
    ArrayList<DrawerItem> menuItems;
    DrawerAdapter drawerAdapter;
    /**
     * Pull-to-refresh container. The drawer list's scroll listener turns it on and off so a list
     * scroll is not taken as a refresh gesture.
     */
    SwipeRefreshLayout swipeRefresh;

    /**
     * Expects drawerLayout and headerView to be set already, as setContentView does. Each label
     * must be read before buildDrawerItems and the adapter are created, otherwise the drawer
     * titles would be null.
     */
    protected void initViews() {

        homeLabel = getResources().getString(R.string.home_page);
        transactionStatusLabel = getResources().getString(R.string.trnstatus);
        walletLabel = getResources().getString(R.string.balance);
        contactUsLabel = getResources().getString(R.string.contactus);
        logoutLabel = getResources().getString(R.string.btn_logout);
        syncLabel = getResources().getString(R.string.syncuser);
        miniStatementLabel = getResources().getString(R.string.ministatement);
        comingSoonLabel = getResources().getString(R.string.comingsoon);
        notificationLabel = getResources().getString(R.string.notification_txt);
        // The chat title comes from the session data in ResponseHandler rather than from
        // resources, so it can differ per login.
        chatLabel = ResponseHandler.getChatTitle();
        quickTopupLabel = getResources().getString(R.string.quick_topup);

        // Default database helper for this activity; loadMemberList and loadServiceSpinnerItems
        // rely on it when no loader has replaced it.
        dbHelper = new com.norvalia.HelperLib.DatabaseHelper(this);

        // findViewById reaches these because setContentView has already installed the drawer shell
        // that contains them.
        drawerList = (ListView) findViewById(R.id.drawer_list); //Drawer Menu List
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigationView);

        // Header widgets are looked up in headerView itself. It sits outside the activity's view
        // tree until addHeaderView attaches it, so findViewById on the activity would not find
        // them.
        headerUserName = (TextView) headerView.findViewById(R.id.header_userName);
        balanceView = (TextView) headerView.findViewById(R.id.userBal);
        discountView = (TextView) headerView.findViewById(R.id.userDisc);
        outstandingView = (TextView) headerView.findViewById(R.id.userOutstanding);
        profileImage = (ImageView) headerView.findViewById(R.id.profile_image);

        footerView =(TextView)findViewById(R.id.footer);

        // Each level is parsed only when non-empty, so a blank level keeps the previous AppGlobals
        // value. A non-numeric string would throw NumberFormatException here. buildDrawerItems
        // compares the two levels to decide which entries to show.
        if(!ResponseHandler.getLevel().isEmpty())
            AppGlobals.currentLevel = Integer.parseInt(ResponseHandler.getLevel());

        if(!ResponseHandler.getMaxLevel().isEmpty())
            AppGlobals.requiredLevel = Integer.parseInt(ResponseHandler.getMaxLevel());

        //To display image on Imageview
        Picasso.with(this)
                .load(ApiConfig.getBaseUrl()+"Images/ProfileImage/p"+ ResponseHandler.getProfileImageId()+".png")
                .placeholder(R.drawable.imagenotavailable)
                .error(R.drawable.imagenotavailable)
                .into(profileImage);

        // Must run before the adapter is created a few lines below. The adapter is built from
        // menuItems, which this call fills.
        buildDrawerItems();

        // Header texts show the values ResponseHandler holds at this moment. Later updates go
        // through updateBalanceLabels.
        headerUserName.setText(ResponseHandler.getUserName());
        discountView.setText("Disc :"+ResponseHandler.getDiscount());
        outstandingView.setText("O/S :"+ResponseHandler.getOutstanding());
        balanceView.setText("Bal :"+ResponseHandler.getBalance());
        footerView.setText("Powered By : Example Company \n"+getResources().getString(R.string.footer)+"\n (Version: "+ApiConfig.getVersion()+")");

        // Pull-to-refresh setup. The colour list makes the spinner cycle through these five
        // colours in turn.
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.srl_main);
        swipeRefresh.setColorSchemeColors(
                Color.GRAY,
                Color.GREEN,
                Color.BLUE,
                Color.RED,
                Color.CYAN);

        // A 10 pixel pull is enough to start a refresh. Size 0 matches SwipeRefreshLayout.LARGE.
        swipeRefresh.setDistanceToTriggerSync(10);
        swipeRefresh.setSize(0);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is shown for a fixed 4000 ms and is not tied to the balance request.
                // The delayed step then starts a balance fetch, rebuilds the menu from the current
                // levels and service ids, and installs a new adapter. A new adapter is needed
                // because buildDrawerItems replaces the list object instead of changing the old
                // one.
                swipeRefresh.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        refreshBalance();
                        buildDrawerItems();
                        drawerAdapter = new DrawerAdapter(BasePage.this, R.layout.drawer_listview_item, menuItems);
                        drawerList.setAdapter(drawerAdapter);
                    }
                }, 4000);
            }
        });

        //side Drawer Menu Click for Left navigation

        drawerAdapter = new DrawerAdapter(BasePage.this, R.layout.drawer_listview_item, menuItems);

        // Added before setAdapter, which older ListView versions require for header views. Because
        // the header takes position 0, click positions are shifted by one, so the click handler
        // identifies rows by title instead of by position.
        drawerList.addHeaderView(headerView,null,false);

        drawerList.setAdapter(drawerAdapter);

        // When a subclass turns the drawer off, the toolbar is hidden and never becomes the
        // support action bar. setupDrawerToggle then finds no action bar.
        if(isDrawerEnabled()) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Runs after the action bar decision above, because the fallback branch inside it only
        // works when setSupportActionBar has been called.
        setupDrawerToggle();

        drawerList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row, the header, is the first
                // visible item, so scrolling back up through the list does not start a refresh.
                if (firstVisibleItem == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });

        // Opens homeUrl in whatever app handles ACTION_VIEW for that URI.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(homeUrl));
                startActivity(browserIntent);
            }
        });

        // Rows are dispatched by their visible title text compared with resource strings. Balance,
        // quick topup and sync are handled here; every other title is forwarded as a broadcast.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the root view of each drawer_listview_item row is a LinearLayout holding
                // the title TextView.
                LinearLayout selectedRow = (LinearLayout) view;
                TextView t = (TextView) selectedRow.findViewById(R.id.title);
                String mname = t.getText().toString();

                // Balance entry: the drawer closes, then a BalanceRequest runs the "GetBalance"
                // method. Its listener reads the values that the request has stored in
                // ResponseHandler.
                if(mname.equals(getResources().getString(R.string.balance))) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    try {
                        if (isNetworkConnected(BasePage.this)) {

                            new BalanceRequest(BasePage.this, new ComplaintListener() {

                                @Override
                                public void onResponse(String success) {
                                    // The message is built inside the callback so it uses the
                                    // balance and discount that this request just stored, not the
                                    // values from before the tap.
                                    final String balance = "Your Current Balance is " + ResponseHandler.getBalance() +
                                            "\nYour Discount is " + ResponseHandler.getDiscount();
                                    // Refreshes the static header labels and tells the home screen
                                    // that the balance changed, then shows the dialog.
                                    sendBalanceBroadcast(BasePage.this);
                                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(BasePage.this);
                                    alertDialogBuilder.setMessage(balance).setCancelable(false)
                                            .setTitle(ApiConfig.getAppName())
                                            .setIcon(R.drawable.information)
                                            .setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            dialog.dismiss();
                                                        }
                                                    });

                                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                }
                            }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "TRUE").execute("GetBalance");
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(mname.equals(getResources().getString(R.string.quick_topup))) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    try {
                        if (isNetworkConnected(BasePage.this)) {

                            new BalanceRequest(BasePage.this, new ComplaintListener() {

                                @Override
                                public void onResponse(String success) {
                                    sendBalanceBroadcast(BasePage.this);
                                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(BasePage.this);
                                    alertDialogBuilder.setMessage(ResponseHandler.getStatusMessage()).setCancelable(false)
                                            .setTitle(ApiConfig.getAppName())
                                            .setIcon(R.drawable.information)
                                            .setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            dialog.dismiss();
                                                        }
                                                    });

                                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                }
                            }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "TRUE").execute("QuickTopupRequest");
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(mname.equals(getResources().getString(R.string.syncuser))) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    // Skipped while the activity is finishing, because showing a dialog on a
                    // finishing activity can fail.
                    if (!isFinishing())
                        showProgressDialog(BasePage.this);

                    try {
                        if (isNetworkConnected(BasePage.this)) {


                            session = new SessionManage(BasePage.this);
                            new LoginHelper(BasePage.this);
                            // Each callback starts the next task by reading its field when the
                            // callback fires: pattern, then group, member, payment mode, news. All
                            // five fields must therefore be assigned before patternTask.execute
                            // below, or a callback would find a null or stale task.
                            if (ResponseHandler.getLevel().equals("-2") || ResponseHandler.getLevel().equals("-1")) {
                                patternTask = new PatternRequest(BasePage.this, new ListCallback() {
                                    @Override
                                    public void onListLoaded(ArrayList<GroupItem> groupItems) {
                                        groupTask.execute("GetGroupList");
                                    }
                                }, "PATTERNID", "PATTERNNAME");

                                groupTask = new GroupListLoader(BasePage.this, new ListCallback() {
                                    @Override
                                    public void onListLoaded(ArrayList<GroupItem> groupItems) {
                                        memberTask.execute("GetMemberList");
                                    }
                                }, "GROUPID", "GROUPNAME");

                                memberTask = new MemberRequest(BasePage.this, new MemberListCallback() {
                                    @Override
                                    public void onMemberList(ArrayList<MemberInfo> memberList) {
                                        paymentModeTask.execute("GetPaymentMode");
                                    }
                                }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");

                                paymentModeTask = new PaymentModeRequest(BasePage.this, new PaymentModeCallback() {
                                    @Override
                                    public void onPaymentModes(ArrayList<String> paymentModes) {
                                        newsTask.execute("GetNewsList");
                                    }
                                }, "ID", "NAME", false);

                                newsTask = new NewsRequest(BasePage.this, new ComplaintListener() {
                                    @Override
                                    public void onResponse(String success) {

                                        // The news text goes to home-screen receivers with isNews
                                        // true and isBal false, so they update only the news area.
                                        Intent newIntent = new Intent("home_bal_update");
                                        newIntent.putExtra("news", success);
                                        newIntent.putExtra("isBal", false);
                                        newIntent.putExtra("isNews", true);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(newIntent);

                                        // Tells "token_send" listeners that sync finished, asking
                                        // for a success dialog without a progress indicator.
                                        Intent tokenIntent = new Intent("token_send");
                                        tokenIntent.putExtra("success_dialog", true);
                                        tokenIntent.putExtra("progressNeed", false);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(tokenIntent);

                                    }
                                });

                                // Starts the chain. The tasks are started only through their
                                // callbacks, so a failure that skips a callback stops the
                                // remaining steps.
                                patternTask.execute("GetPatternList");
                            } else {
                                // Only the news step is needed on this branch; it is started from
                                // the service-list callback below.
                                newsTask = new NewsRequest(BasePage.this, new ComplaintListener() {
                                    @Override
                                    public void onResponse(String success) {

                                        Intent newIntent = new Intent("home_bal_update");
                                        newIntent.putExtra("news", success);
                                        newIntent.putExtra("isBal", false);
                                        newIntent.putExtra("isNews", true);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(newIntent);
                                        Intent tokenIntent = new Intent("token_send");
                                        tokenIntent.putExtra("success_dialog", true);
                                        tokenIntent.putExtra("progressNeed", false);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(tokenIntent);

                                    }
                                });
                                // The service list is fetched first and the news request runs only
                                // after it reports back.
                                new ServiceListRequest(BasePage.this, new ServiceListCallback() {
                                    @Override
                                    public void onServiceList(ArrayList<ServiceItem2> serviceItems) {
                                        newsTask.execute("GetNewsList");
                                    }
                                }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", false).execute("GetServiceList");
                            }
                        } else {
                            // Shown when no network is connected. showErrorDialog also dismisses
                            // the progress dialog opened above.
                            showErrorDialog(BasePage.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions while building or starting the requests are logged to
                        // Crashlytics and otherwise swallowed; the progress dialog is not
                        // dismissed on this path.
                        Crashlytics.logException(e);
                    }
                }
                else {
                    // Every title not handled above, such as home, contact or logout, goes to
                    // receivers registered for "drawer_menu", with the tapped title in
                    // "menu_name".
                    Intent refreshIntent = new Intent("drawer_menu");
                    refreshIntent.putExtra("menu_name", mname);
                    LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(refreshIntent);
                }

            }
        });
    }

    /**
     * Silent balance fetch used by pull-to-refresh. It passes "FALSE" as the last argument, where
     * the drawer's balance entry passes "TRUE", and it shows no dialog; it only updates
     * balanceMessage and the header.
     */
    protected void refreshBalance()
    {
        try {
            if (isNetworkConnected(BasePage.this)) {

                new BalanceRequest(BasePage.this, new ComplaintListener()
                {

                    @Override
                    public void onResponse(String success)
                    {
                        balanceMessage="Your Current Balance is "+ ResponseHandler.getBalance();
                        sendBalanceBroadcast(BasePage.this);
                    }
                }
                        ,"",0.0,0,"","","BALANCE","DISCOUNT","FALSE").execute("GetBalance");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Rebuilds menuItems from scratch in a fixed order. The chat, mini statement and quick-topup
     * entries depend on the session's service ids and on the two AppGlobals levels.
     */
    protected void buildDrawerItems() {

        boolean showChat = false;
        // Chat appears if any session service id matches one of the three codes. Each code belongs
        // to one of the lists from getRechargeCodes, getBillCodes and getDmrCodes. The loop does
        // not stop early, so a later id cannot switch chat off again.
        for (int i = 0; i < ResponseHandler.getServiceIds().length; i++) {
            if (ResponseHandler.getServiceIds()[i].equalsIgnoreCase("209")
                    || ResponseHandler.getServiceIds()[i].equalsIgnoreCase("309")
                    || ResponseHandler.getServiceIds()[i].equalsIgnoreCase("408")) {
                showChat = true;
            }
        }

        // A new list each time, so an adapter built on the old list keeps showing the old entries
        // until it is replaced.
        menuItems = new ArrayList<DrawerItem>();

        currentItem = new DrawerItem();
        currentItem.setTitle(homeLabel);
        currentItem.setIconRes(com.norvalia.R.drawable.drawer_homepage);
        menuItems.add(currentItem);

        currentItem = new DrawerItem();
        currentItem.setTitle(walletLabel);
        currentItem.setIconRes(com.norvalia.R.drawable.drawer_wallet);
        menuItems.add(currentItem);

        if (showChat) {
            currentItem = new DrawerItem();
            currentItem.setTitle(chatLabel);
            currentItem.setIconRes(com.norvalia.R.drawable.drawer_chat);
            menuItems.add(currentItem);
        }

        currentItem = new DrawerItem();
        currentItem.setTitle(transactionStatusLabel);
        currentItem.setIconRes(com.norvalia.R.drawable.drawer_trnstatus);
        menuItems.add(currentItem);

        // Example with requiredLevel 4: currentLevel 4 or 5 adds mini statement and quick topup;
        // currentLevel 3 adds only quick topup through the next check; currentLevel 2 adds
        // neither.
        if (AppGlobals.currentLevel >= AppGlobals.requiredLevel) {
            currentItem = new DrawerItem();
            currentItem.setTitle(miniStatementLabel);
            currentItem.setIconRes(com.norvalia.R.drawable.drawer_ministatement);
            menuItems.add(currentItem);

            currentItem = new DrawerItem();
            currentItem.setTitle( quickTopupLabel);
            currentItem.setIconRes(com.norvalia.R.drawable.quick_topup);
            menuItems.add(currentItem);
        }

        // Cannot hold together with the check above, so quick topup is added at most once.
        if (AppGlobals.currentLevel == AppGlobals.requiredLevel - 1) {
            currentItem = new DrawerItem();
            currentItem.setTitle( quickTopupLabel);
            currentItem.setIconRes(com.norvalia.R.drawable.quick_topup);
            menuItems.add(currentItem);
        }

        currentItem = new DrawerItem();
        currentItem.setTitle(syncLabel);
        currentItem.setIconRes(com.norvalia.R.drawable.drawer_synchronize);
        menuItems.add(currentItem);

        currentItem = new DrawerItem();
        currentItem.setTitle(contactUsLabel);
        currentItem.setIconRes(com.norvalia.R.drawable.drawer_contactus);
        menuItems.add(currentItem);

        currentItem = new DrawerItem();
        currentItem.setTitle(logoutLabel);
        currentItem.setIconRes(com.norvalia.R.drawable.drawer_signout);
        menuItems.add(currentItem);
    }

    /**
     * Hook for subclasses. Returning false hides the toolbar and skips the action-bar setup in
     * initViews.
     */
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
                super.onPause();
    }

    @Override
    protected void onResume() {
                super.onResume();
    }

    /**
     * Connects the navigation view's item listener. It then installs either the drawer toggle or,
     * when the toggle is off but the drawer is on, a back arrow in the action bar.
     */
    protected void setupDrawerToggle() {
        navigationView.setNavigationItemSelectedListener(this);

        if(isDrawerToggleEnabled()) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                    toolbar, R.string.o_drawer, R.string.c_drawer);
            drawerLayout.setDrawerListener(toggle);
            // Syncs the toggle icon with the drawer's current open or closed state.
            toggle.syncState();



        } else if (isDrawerEnabled()) {
            // The action bar exists only when initViews called setSupportActionBar, which happens
            // only when isDrawerEnabled returns true.
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(com.norvalia.R.drawable.abc_ic_ab_back_material));
            }
        }

    }
    /**
     * Hook for subclasses. Returning false replaces the drawer toggle with the back arrow.
     */
    protected boolean isDrawerToggleEnabled() {
        return true;
    }



    /**
     * Wraps the subclass layout in the drawer shell. The steps must stay in this order: inflate
     * the shell and header, place the content, install the shell, then run initViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent because it becomes the activity's root view through
        // super.setContentView.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(
                com.norvalia.R.layout.basexml, null);

        headerView = (View) getLayoutInflater().inflate(com.norvalia.R.layout.nav_header,
                null,false);

        FrameLayout activityContainer = (FrameLayout) drawerLayout.findViewById(com.norvalia.R.id.activity_content);
        // The subclass layout is attached directly inside the shell's activity_content frame.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);


        super.setContentView(drawerLayout);

        // Runs last so that findViewById inside initViews can find views from both the shell and
        // the subclass layout.
        initViews();
    }


    /**
     * Stores each title in AppGlobals and returns them in a fixed order of 15 entries. The order
     * matches getMainMenuIconIds index for index; for example, index 11 is the redeem label and
     * uses the wallet icon.
     */
    public static String[] loadMainMenuTitles(Context cntx) {

        AppGlobals.registrationLabel = cntx.getResources().getString(R.string.txt_Registration);
        AppGlobals.topupLabel =  cntx.getResources().getString(R.string.txt_topup);
        AppGlobals.memberDebitLabel =  cntx.getResources().getString(R.string.txt_mdebit);
        AppGlobals.voucherLabel =  cntx.getResources().getString(R.string.txt_voucher);
        AppGlobals.complaintLabel =  cntx.getResources().getString(R.string.txt_complaint);
        AppGlobals.complaintStatusLabel =  cntx.getResources().getString(R.string.txt_complaint_status);
        AppGlobals.reportsLabel =  cntx.getResources().getString(R.string.txt_reports);
        AppGlobals.voucherSummaryLabel =  cntx.getResources().getString(R.string.txt_vouchersummary);
        AppGlobals.settingLabel =  cntx.getResources().getString(R.string.setting);
        AppGlobals.topupRequestLabel =  cntx.getResources().getString(R.string.topuprequest);
        AppGlobals.topupRequestListLabel =  cntx.getResources().getString(R.string.topuprequestlist);
        AppGlobals.redeemLabel =  cntx.getResources().getString(R.string.redeem);
        AppGlobals.chatTitle = ResponseHandler.getChatTitle();
        AppGlobals.dthActivationLabel = cntx.getResources().getString(R.string.dth_activation);
        AppGlobals.trnStatusLabel = cntx.getResources().getString(R.string.trnstatus);
        AppGlobals.kycUploadLabel = cntx.getResources().getString(R.string.kyc_upload);


        String[] mainstrings = new String[] {
                AppGlobals.registrationLabel, AppGlobals.topupLabel, AppGlobals.memberDebitLabel,
                AppGlobals.voucherLabel, AppGlobals.voucherSummaryLabel, AppGlobals.complaintLabel, AppGlobals.complaintStatusLabel,
                AppGlobals.trnStatusLabel, AppGlobals.chatTitle,
                AppGlobals.topupRequestLabel,AppGlobals.topupRequestListLabel, AppGlobals.redeemLabel,
                AppGlobals.settingLabel, AppGlobals.reportsLabel, AppGlobals.kycUploadLabel
        };
        return mainstrings;
    }

    /**
     * Sets the same AppGlobals labels and returns the same 15 titles in the same order as
     * loadMainMenuTitles.
     */
    public static String[] loadMainMenuTitlesCopy(Context cntx) {

        AppGlobals.registrationLabel = cntx.getResources().getString(R.string.txt_Registration);
        AppGlobals.topupLabel =  cntx.getResources().getString(R.string.txt_topup);
        AppGlobals.memberDebitLabel =  cntx.getResources().getString(R.string.txt_mdebit);
        AppGlobals.voucherLabel =  cntx.getResources().getString(R.string.txt_voucher);
        AppGlobals.complaintLabel =  cntx.getResources().getString(R.string.txt_complaint);
        AppGlobals.complaintStatusLabel =  cntx.getResources().getString(R.string.txt_complaint_status);
        AppGlobals.reportsLabel =  cntx.getResources().getString(R.string.txt_reports);
        AppGlobals.voucherSummaryLabel =  cntx.getResources().getString(R.string.txt_vouchersummary);
        AppGlobals.settingLabel =  cntx.getResources().getString(R.string.setting);
        AppGlobals.topupRequestLabel =  cntx.getResources().getString(R.string.topuprequest);
        AppGlobals.topupRequestListLabel =  cntx.getResources().getString(R.string.topuprequestlist);
        AppGlobals.redeemLabel =  cntx.getResources().getString(R.string.redeem);
        AppGlobals.chatTitle = ResponseHandler.getChatTitle();
        AppGlobals.dthActivationLabel = cntx.getResources().getString(R.string.dth_activation);
        AppGlobals.trnStatusLabel = cntx.getResources().getString(R.string.trnstatus);
        AppGlobals.kycUploadLabel = cntx.getResources().getString(R.string.kyc_upload);

        String[] mainCopyStrings = new String[] {
                AppGlobals.registrationLabel, AppGlobals.topupLabel, AppGlobals.memberDebitLabel,
                AppGlobals.voucherLabel, AppGlobals.voucherSummaryLabel, AppGlobals.complaintLabel, AppGlobals.complaintStatusLabel ,AppGlobals.trnStatusLabel,
                AppGlobals.chatTitle,
                AppGlobals.topupRequestLabel,AppGlobals.topupRequestListLabel, AppGlobals.redeemLabel,
                AppGlobals.settingLabel, AppGlobals.reportsLabel, AppGlobals.kycUploadLabel
        };
        return mainCopyStrings;
    }

    /**
     * Returns 25 service-screen titles whose order matches getServiceMenuIconIds. The DTH
     * activation and redeem labels are read from AppGlobals but not set here, so they carry
     * whatever loadMainMenuTitles stored earlier.
     */
    public static String[] loadServiceMenuTitles(Context cntx) {
        AppGlobals.trnStatusLabel = cntx.getResources().getString(R.string.trnstatus);
        AppGlobals.postpaidLabel = cntx.getResources().getString(R.string.lbl_postpaid);
        AppGlobals.prepaidLabel = cntx.getResources().getString(R.string.lbl_prepaid);
        AppGlobals.dthLabel = cntx.getResources().getString(R.string.lbl_dth);
        AppGlobals.busPrivateLabel = cntx.getResources().getString(R.string.bus_private);
        AppGlobals.topupRequestLabel =  cntx.getResources().getString(R.string.topuprequest);
        AppGlobals.busStLabel = cntx.getResources().getString(R.string.bus_st);
        AppGlobals.flightBookingLabel = cntx.getResources().getString(R.string.flightbooking);
        AppGlobals.hotelBookingLabel = cntx.getResources().getString(R.string.hotelbooking);
        AppGlobals.moneyTransferLabel = cntx.getResources().getString(R.string.mtransfer);
        AppGlobals.offlineServicesLabel = cntx.getResources().getString(R.string.offlineservices);
        AppGlobals.complaintLabel =  cntx.getResources().getString(R.string.txt_complaint);
        AppGlobals.complaintStatusLabel =  cntx.getResources().getString(R.string.txt_complaint_status);
        AppGlobals.chatTitle =  ResponseHandler.getChatTitle();
        AppGlobals.reportsLabel =  cntx.getResources().getString(R.string.txt_reports);
        AppGlobals.settingLabel =  cntx.getResources().getString(R.string.setting);
        AppGlobals.irctcLabel =  cntx.getResources().getString(R.string.irctc_booking);
        AppGlobals.movieBookingLabel = cntx.getResources().getString(R.string.movie_booking);
        AppGlobals.expressLabel =  cntx.getResources().getString(R.string.lbl_express);
        AppGlobals.ecommerceLabel =  cntx.getResources().getString(R.string.ecommerce);
        AppGlobals.kycUploadLabel = cntx.getResources().getString(R.string.kyc_upload);



        // The last two titles are read straight from resources and are not kept in AppGlobals.
        String[] allServicesMenuTitlesTemp = new String[] {
                AppGlobals.prepaidLabel, AppGlobals.expressLabel, AppGlobals.dthLabel,
                AppGlobals.postpaidLabel, AppGlobals.dthActivationLabel, AppGlobals.offlineServicesLabel,
                AppGlobals.complaintLabel, AppGlobals.complaintStatusLabel,  AppGlobals.trnStatusLabel,
                AppGlobals.chatTitle,
                AppGlobals.topupRequestLabel, AppGlobals.redeemLabel, AppGlobals.moneyTransferLabel,
                AppGlobals.busPrivateLabel, AppGlobals.busStLabel, AppGlobals.hotelBookingLabel,
                AppGlobals.flightBookingLabel, AppGlobals.irctcLabel,AppGlobals.movieBookingLabel, AppGlobals.ecommerceLabel,AppGlobals.settingLabel,
                AppGlobals.reportsLabel, AppGlobals.kycUploadLabel,
                cntx.getResources().getString(R.string.mtransfer_eko), cntx.getResources().getString(R.string.offline_billpay)

        };

        return allServicesMenuTitlesTemp;
    }

    /**
     * Fifteen icon ids aligned with loadMainMenuTitles. topup appears twice, at index 1 for the
     * topup label and at index 9 for the topup request label.
     */
    public static int[] getMainMenuIconIds() {
        int[] mainMenuIcons = new int[]{
                R.drawable.registration, R.drawable.topup, R.drawable.memberdebit,
                R.drawable.voucher, R.drawable.voucher_summary, R.drawable.complaint_registration, R.drawable.complaint_status, R.drawable.trnstatus,
                R.drawable.chat,
                R.drawable.topup, R.drawable.topuprequestlist, R.drawable.wallet,
                R.drawable.setting, R.drawable.reports, R.drawable.upload_kyc

        };
        return mainMenuIcons;
    }

    /**
     * Twenty-five icon ids aligned with loadServiceMenuTitles. The bus icon is used for both bus
     * entries, at indexes 13 and 14.
     */
    public static int[] getServiceMenuIconIds() {

        int[] allServicesMenuIconsTemp = new int[]{
                R.drawable.prepaid, R.drawable.ic_express, R.drawable.dth,
                R.drawable.postpaid, R.drawable.dth_activation, R.drawable.offlineservices, R.drawable.complaint_registration, R.drawable.complaint_status,
                R.drawable.trnstatus, R.drawable.chat,
                R.drawable.topup,R.drawable.wallet, R.drawable.moneytransfer,
                R.drawable.bus, R.drawable.bus, R.drawable.hotel,
                R.drawable.flight, R.drawable.irctc, R.drawable.movie_booking, R.drawable.ecommerce, R.drawable.setting,
                R.drawable.reports, R.drawable.upload_kyc, R.drawable.send_money, R.drawable.gas

        };

        return allServicesMenuIconsTemp;
    }

    /**
     * Fifteen consecutive codes, 201 to 215, returned as strings for comparison with service ids.
     */
    public static String[] getRechargeCodes() {
        // recharge
        String[] rechargecodes = new String[]{"201", "202", "203", "204", "205", "206",
                "207", "208", "209", "210", "211", "212", "213", "214", "215"};

        return rechargecodes;
    }

    /**
     * Fifteen consecutive codes, 301 to 315.
     */
    public static String[] getBillCodes() {


        // bill payment
        String[] billcodes = new String[]{"301", "302", "303", "304", "305", "306",
                "307", "308", "309", "310", "311", "312", "313",
                "314", "315"};

        return billcodes;
    }

    /**
     * Twenty-five codes, listed out of numeric order; callers that depend on position get this
     * order.
     */
    public static String[] getDmrCodes() {


        String[] dmrcodes = new String[]{"401", "434", "402", "403", "418", "404",
                "405", "406", "407", "408", "409", "410", "415",
                "411", "412", "413", "414", "419", "420", "421", "416", "417", "423", "422", "424"};

        return dmrcodes;
    }

    /**
     * Decodes the Base64 image and writes it under an app-named folder, on external storage when
     * mounted and otherwise under the data directory. An existing file of the same name is deleted
     * first. The returned File points to the written path.
     */
    public File saveBase64Image(String string, String editableFileName, String imageExtension) throws IOException
    {
        File FileNameStr;


        Bitmap bitmap = decodeBase64ToBitmap(string);


        boolean isExternalStorageAvailable = false;
        if (isExternalStorageMounted())
            isExternalStorageAvailable = true;


        if (isExternalStorageAvailable)
            FileNameStr = Environment.getExternalStorageDirectory();
        else
            FileNameStr = Environment.getDataDirectory();


        // Folder named after ApiConfig.getAppName() and created on first use. loadServiceList
        // looks for logos in the same folder.
        File fl_save = new File(FileNameStr.getAbsoluteFile()+"/"+ApiConfig.getAppName());

        if (!fl_save.exists())
        {

            if (!fl_save.mkdirs())
            {
                fl_save.mkdirs();
            }
        }

        // Same path as bm_path below, built from the same root, folder and name, so the returned
        // File is the file that was just written.
        File fl_imgSave = new File(FileNameStr.getAbsoluteFile()+"/"+ApiConfig.getAppName()+"/"+editableFileName);

        if(fl_imgSave.exists())
            fl_imgSave.delete();


        String bm_path = fl_save.getAbsolutePath()+"/"+editableFileName;



        FileOutputStream stream = new FileOutputStream(bm_path);
        Bitmap.CompressFormat format;
        // Quality 90 affects JPEG output only; PNG compression ignores the quality value.
        int quality = 90;
        try {
            // Only .jpeg, .jpg and .png are written, compared case-insensitively. For any other
            // extension the stream is opened and closed with nothing compressed into it.
            if (imageExtension.equalsIgnoreCase(".jpeg")|| imageExtension.equalsIgnoreCase(".jpg")) {
                format = Bitmap.CompressFormat.JPEG;
                bitmap.compress(format, quality, stream);
            } else if (imageExtension.equalsIgnoreCase(".png")) {
                format = Bitmap.CompressFormat.PNG;
                bitmap.compress(format, quality, stream);
            }
            stream.flush();
        } finally {
            // Closed in finally so the file handle is released even if compression throws.
            stream.close();
        }

        return fl_imgSave;
    }
    /**
     * Compresses into memory and encodes the bytes. Base64.DEFAULT inserts line breaks into long
     * output, so receivers must accept wrapped text.
     */
    static public String encodeBitmapToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Reverse of encodeBitmapToBase64. Base64.decode throws IllegalArgumentException on malformed
     * input, and BitmapFactory returns null if the bytes are not an image.
     */
    static public Bitmap decodeBase64ToBitmap(String base64Pic) {
        byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
    /**
     * Returns null when the content resolver cannot open the URI; other decode failures are left
     * to BitmapFactory.
     */
    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri)
    {
        try
        {
            return BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(sendUri));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount counts
     * as not mounted.
     */
    public boolean isExternalStorageMounted() {

        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            return true;
        } else {
            return false;
        }
    }

    // Builds a readable message for a Volley error
    public String buildErrorMessage(Context cntx,String prefix, VolleyError error) {
        // Branch order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
        // must be tested first or it would get the generic network message. Example: prefix "561"
        // with a TimeoutError gives "561", two spaces, the timeout text, a space and the try-again
        // text.
        StringBuilder msg = new StringBuilder();
        if (error instanceof TimeoutError) {
            msg.append(prefix + "  " + cntx.getResources().getString(R.string.timeout) + " " + cntx.getResources().getString(R.string.tryAgain));
        } else if (error instanceof NoConnectionError) {
            // A NoConnectionError while a network is up gets the connection-error text; without
            // any connected network the user is asked to check internet.
            if (!BasePage.isNetworkConnected(cntx)) {
                msg.append(prefix + "  " + cntx.getString(R.string.checkinternet));
            } else {
                msg.append(prefix + "  " + cntx.getResources().getString(R.string.connection_error) + " " + cntx.getResources().getString(R.string.tryAgain));
            }
        } else if (error instanceof AuthFailureError) {
            msg.append(prefix + "  " + cntx.getResources().getString(R.string.networkAuth) + " " + cntx.getResources().getString(R.string.tryAgain));
        } else if (error instanceof ServerError) {
            msg.append(prefix + "  " + cntx.getResources().getString(R.string.serverError) + " " + cntx.getResources().getString(R.string.tryAgain));
        } else if (error instanceof NetworkError) {
            msg.append(prefix + "  " + cntx.getResources().getString(R.string.networkError) + " " + cntx.getResources().getString(R.string.tryAgain));
        } else {
            msg.append(prefix + "  " + cntx.getResources().getString(R.string.error_occured) + " " + cntx.getResources().getString(R.string.tryAgain));
        }
        return msg+"";
    }
    //common method for resolving file path
    public String resolveFilePath(Uri uri, Context cntx) {
        String path = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = cntx.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst())
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } catch (Exception e) {
               // A failed lookup shows an error dialog but still falls through to the path
               // fallback, so a value is still returned.
               BasePage.showErrorDialog(cntx,cntx.getResources().getString(R.string.error_occured),R.drawable.error);
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally whether or not the lookup succeeded.
                if (cursor != null)
                    cursor.close();
            }
        }
        if (path == null) {
            path = uri.getPath();
        }

        return path;
    }
    /**
     * Same result as buildSoapEnvelope.
     */
    public String buildSoapRequest(String soapRequestData, String webURL) { return buildSoapEnvelope(soapRequestData, webURL); }
    //common method to build soap envelope
    public String buildSoapEnvelope(String SoapRequestData,String webURL){
        String soapEnvelope=null;

        try {
            // The request is URL-encoded before it is placed inside sRequest, so its angle
            // brackets do not become XML markup. For example "<MRREQ>" becomes "%3CMRREQ%3E", and
            // spaces become "+".
            String request = URLEncoder.encode(SoapRequestData, "utf-8");

            String termsUrl = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"" +
                    " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                    " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Header><NRSoapHeader xmlns=\"http://tempuri.org/\">" +
                    "<UserID>" + ResponseHandler.getUserId()  + "</UserID>" +
                    "<Password>" + ResponseHandler.getPassword() + "</Password></NRSoapHeader></soap:Header><soap:Body>" +
                    "<"+webURL+" xmlns=\"http://tempuri.org/\"><sRequest>" + request + "</sRequest></"+webURL+"></soap:Body></soap:Envelope>";

            soapEnvelope = termsUrl;
        }catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return soapEnvelope;
    }
    //common method to get all service list
    public ArrayList<ServiceItem2> loadServiceList(final Context context, String OPERATORID, String serviceTypeCode, final String serviceTypeName,
                                                                     int levelType,boolean showAll ) {
        dbHelper = new com.norvalia.HelperLib.DatabaseHelper(context);
        Cursor cursor;
        // showAll picks rows by level type only; otherwise the rows are filtered by OPERATORID as
        // well.
        if(showAll)
            cursor = dbHelper.queryByType(com.norvalia.HelperLib.DatabaseHelper.serviceTable, levelType);
        else
            cursor = dbHelper.queryByOperator(com.norvalia.HelperLib.DatabaseHelper.serviceTable, OPERATORID, levelType);

        ArrayList<ServiceItem2> serviceList = new ArrayList<ServiceItem2>();

        ServiceItem2 si = null;

        if (cursor != null && cursor.getCount() > 0) {

            File basePathToStore = null;

            boolean isExternalStorageAvailable = false;
            if (isExternalStorageMounted()) {
                isExternalStorageAvailable = true;
            }


            if (isExternalStorageAvailable) {
                //default path of android external storage
                basePathToStore = Environment.getExternalStorageDirectory();
            } else {
                //default path of android internal storage
                basePathToStore = Environment.getDataDirectory();
            }


            // i only marks the first pass, so the placeholder is added exactly once before the
            // first real row.
            int i = 0;
            cursor.moveToFirst();

            String serviceId = "";
            String servcieName = "";
            String smsCode = "";
            String operatorId = "";
            String serviceType = "";
            String operatorUrl="";

            do {
                if (i == 0) {
                    si = new ServiceItem2();
                    si.setImageRes(0);
                    si.setServiceName(context.getResources().getString(R.string.lbl_operator));
                    si.setSmsCode("");
                    si.setOperatorId("");
                    si.setServiceId("");
                    si.setServiceType("");
                    serviceList.add(si);
                }

                operatorId = cursor.getString(cursor.getColumnIndex("OperatorID"));
                servcieName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));
                serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));
                serviceType = cursor.getString(cursor.getColumnIndex("ServiceType"));

                // The plans link is read only for type codes "pr" and "ex". Otherwise operatorUrl
                // stays "" for every row.
                if(serviceTypeCode.equalsIgnoreCase("pr")||serviceTypeCode.equalsIgnoreCase("ex"))
                    operatorUrl=cursor.getString(cursor.getColumnIndex("PLANS_LINK"));

                // The logo file name is the type code plus the operator id, for example "pr" with
                // operator "12" gives pr12.jpg. downloadServiceLogo saves under the same name, so
                // the next load finds the file and skips the download.
                if (operatorId.length() >= 1) {
                    try {
                        File fl_imgSave = new File(basePathToStore.getAbsoluteFile() + "/" + ApiConfig.getAppName() + "/" + serviceTypeCode + operatorId+".jpg");

                        if (!fl_imgSave.exists()) {
                            if (isNetworkConnected(context)) {
                                // The download is asynchronous, so this call returns before the
                                // file exists. The logo shows up on later loads.
                                downloadServiceLogo(context, serviceId, serviceTypeCode + operatorId, serviceTypeName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        // Any failure during the logo check shows an error, closes the cursor and
                        // returns the items gathered so far, placeholder included.
                        BasePage.showErrorDialog(context,serviceTypeName +" - "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                        cursor.close();
                        return serviceList;
                    }
                }


                si = new ServiceItem2();
                si.setServiceName(servcieName);
                si.setSmsCode(smsCode);
                si.setOperatorId(operatorId);
                si.setServiceId(serviceId);
                si.setPlansLink(operatorUrl);
                si.setServiceType(serviceType);
                serviceList.add(si);
                i++;
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return serviceList;
    }
    //common method to get utility service list
    public ArrayList<ServiceItem2> loadUtilityServices(Context context,boolean isAll) {

        dbHelper = new com.norvalia.HelperLib.DatabaseHelper(context);
        Cursor cursor = dbHelper.queryByColumn(
                com.norvalia.HelperLib.DatabaseHelper.serviceTable, "UBServices", "1");
        ArrayList<ServiceItem2> serviceList = new ArrayList<ServiceItem2>();

        if (cursor != null && cursor.getCount() > 0) {
            ServiceItem2 si = null;
            if(isAll) {
                si = new ServiceItem2();
                si.setServiceName("All");
                si.setSmsCode("0");
                serviceList.add(si);
            }
            cursor.moveToFirst();

            String serviceId = "";
            String servcieName = "";
            String smsCode = "";

            do {
                serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));
                servcieName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));

                si = new ServiceItem2();
                si.setServiceId(serviceId);
                si.setServiceName(servcieName);
                si.setSmsCode(smsCode);
                si.setServiceMode(cursor.getString(cursor.getColumnIndex("ServiceMode")));
                si.setUbServices(cursor.getInt(cursor.getColumnIndex("UBServices")));
                serviceList.add(si);

            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return serviceList;
    }
    // Common method to download logo of particular service
    public void downloadServiceLogo(Context context, final String sId, final String file_name,final String serviceTypeName) {
        try {
            String soapEnvelope;
            // The request XML carries the session mobile number and SMS PIN, both trimmed, plus
            // the service id.
            String request = "<MRREQ><REQTYPE>GSLOGO</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + ResponseHandler.getSmsPin().trim() + "</SMSPWD><SID>" + sId + "</SID></MRREQ>";
            soapEnvelope = buildSoapEnvelope(request,"GetServiceLogo");

            String url = ApiConfig.getBaseUrl() + "service.asmx";

            StringRequest serviceLogoReq = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String responseCode = "";
                            if (response != null && !response.isEmpty()) {
                                try {

                                    // Keeps only the text from the first "{" to the last "}",
                                    // which is where the JSON sits inside the SOAP reply. Without
                                    // braces indexOf returns -1 and substring throws; the catch
                                    // below takes it.
                                    int startFirst = response.indexOf("{");
                                    int lastFirst = response.lastIndexOf("}");
                                    response = response.substring(startFirst, lastFirst + 1);


                                    JSONObject jsonObject = new JSONObject(response);
                                    Log.d("jsonObject  group2", "" + jsonObject);

                                    JSONObject jObj = jsonObject.getJSONObject("MRRESP");
                                    responseCode = jObj.getString("STCODE");
                                    ResponseHandler.setStatusCode(responseCode);
                                    String logo = "";
                                    if (responseCode.equals("0")) {
                                        JSONObject js = jObj.getJSONObject("STMSG");
                                        logo = js.getString("LOGO");
                                        // A file name of "0" falls back to the service id, giving
                                        // for example "215.jpg" for service "215".
                                        if(file_name.equals("0")){
                                            saveBase64Image(logo, sId + ".jpg", ".jpg");
                                        }else {
                                            saveBase64Image(logo, file_name + ".jpg", ".jpg");
                                        }
                                    } else {
                                            ResponseHandler.setStatusMessage(jObj.getString("STMSG"));
                                    }


                                }catch (JSONException je) {
                                    je.printStackTrace();

                                    Crashlytics.logException(je);
                                }
                                catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(serviceTypeName, "Error: " + error.getMessage());
                    Crashlytics.logException(error);

                }

                      }) {

                @Override
                public byte[] getBody() {
                    // Sends the envelope as the raw POST body in the platform default charset.
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // Volley adds timeout times multiplier after each failure, so the first attempt waits
            // 60000 ms and the single retry waits 120000 ms.
            serviceLogoReq.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(serviceLogoReq,"ImgDwnld_Req");
        }catch (Exception e) {e.printStackTrace();Crashlytics.logException(e);}


    }
    // Common method to validate recharge and verification date with current date
    public boolean validateDateRange(Context context,int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay,String validationType) {

        boolean valid = true;
        try{

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            DecimalFormat twoDigits = new DecimalFormat("00");
            // Two-digit formatting with rounding DOWN, used to pad the day and year parts before
            // parsing.
            twoDigits.setRoundingMode(RoundingMode.DOWN);

            Calendar currentDate = Calendar.getInstance();
            Calendar fDate = Calendar.getInstance();
            Calendar tDate = Calendar.getInstance();


            if("validatebothFromToDate".equals(validationType)) {
                fDate.setTime(sdf.parse(twoDigits.format((double) fromDay) + "/" + twoDigits.format((double) Integer.parseInt(twoDigits.format((double) fromYear))) + "/" + fromMonth));
                tDate.setTime(sdf.parse(twoDigits.format((double) toDay) + "/" + twoDigits.format((double) Integer.parseInt(twoDigits.format((double) toYear))) + "/" + toMonth));
            }

            if("validatebothFromToDate".equals(validationType)) {
                if (fDate.after(tDate) || tDate.before(fDate)) {
                    BasePage.showErrorDialog(context, "Please enter proper date", R.drawable.error);
                    valid = false;
                }
                else if (fDate.after(currentDate) || tDate.after(currentDate) ) {
                    BasePage.showErrorDialog(context, "Please enter proper date", R.drawable.error);
                    valid = false;
                }
            }
        }catch (Exception e) {e.printStackTrace();Crashlytics.logException(e);}

        return valid;
    }
    // Common method to Sync device uuid and locking device
    public void syncDeviceMapping(final Context context, final SessionManage session, final boolean isShowDialog, boolean isShowProgress)
    {
        dbHelper = new com.norvalia.HelperLib.DatabaseHelper(context);
        try {
            if (isNetworkConnected(context)) {

                new DeviceMapRequest(context, new ComplaintListener() {

                    @Override
                    public void onResponse(String success) {

                        if(ResponseHandler.getRole().equalsIgnoreCase("0"))
                            session.setDeviceMapped(true);
                        else
                            session.setDeviceMapped(false);

                        if(isShowDialog)
                            showRefreshDialog(context);
                    }
                }, session.getDeviceId()).execute("MapDeviceID",isShowProgress);

            }

        }catch (Exception e) {e.printStackTrace();Crashlytics.logException(e);}
    }

    // Returns the display name of the file behind the uri
    public String getFileDisplayName(Uri uri, Context cntx) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = cntx.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    // common method to load and Register Receiver
    public static void registerReceiver(Context cntx,BroadcastReceiver bReceiver,String IntentName)
    {
        LocalBroadcastManager.getInstance(cntx).registerReceiver(bReceiver,
                new IntentFilter(IntentName));
    }
    public static void unregisterReceiver(Context cntx, BroadcastReceiver bReceiver)
    {
        // Removes the receiver from every action it was registered for on the local bus.
        LocalBroadcastManager.getInstance(cntx).unregisterReceiver(bReceiver);
    }
    /**
     * Writes the session values into the static header views. It needs a prior initViews call,
     * otherwise those views are null.
     */
    public static void updateBalanceLabels() {
        discountView.setText("Disc :" + ResponseHandler.getDiscount());
        outstandingView.setText("O/S :" + ResponseHandler.getOutstanding());
        balanceView.setText("Bal :" + ResponseHandler.getBalance());
    }
    /**
     * Same as loadLastRecharge.
     */
    public void showRechargeStatus(Context context) { loadLastRecharge(context); }
    /**
     * Fetches the last recharge. When the reply's role is "0" it shows LastRechargeDialog;
     * otherwise it shows the status message as an error. The context must be an Activity because
     * the callback casts it to get the FragmentManager.
     */
    public void loadLastRecharge(final Context context)
    {
        try {

            if (isNetworkConnected(context)) {

                new OnlineDetailLoader(context, new RechargeCallback() {
                    @Override
                    public void onDetailsLoaded(ArrayList<RechargeRecord> extDetail) {

                        if (ResponseHandler.getRole().equals("0")) {
                            FragmentManager fm = ((Activity) context).getFragmentManager();
                            LastRechargeDialog dialogFragment = new LastRechargeDialog();
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(fm, "dialog");
                        } else  {
                            BasePage.showErrorDialog(context,ResponseHandler.getStatusMessage(),R.drawable.error);
                        }
                    }
                }
                        , "TRNNO", "SERNAME", "CUSTNO", "AMT","STATUS",
                        "TRNDATE","OPRID","STATUSMSG","SERID","SERTYPE")
                        .execute("GetLastRecharge");
            } else {
                showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
            // Any exception is logged and rethrown as a RuntimeException that carries no cause or
            // message.
            throw new RuntimeException();
        }
    }
    /**
     * Same pattern as parseDateTime, so the string this returns can be parsed back.
     */
    public static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Date newDate = new Date();
        String date = sdf.format(newDate);
        return date;
    }

    /**
     * Labels are updated first, so the header is already current when "home_bal_update" receivers
     * handle isBal true.
     */
    public static void sendBalanceBroadcast(Context mContext) {

        updateBalanceLabels();  // Update HeaderLabel

        Intent newIntent = new Intent("home_bal_update");
        newIntent.putExtra("isBal", true);
        newIntent.putExtra("isNews", false);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
    }
    /**
     * Same as showSingleChoiceDialog.
     */
    public static void showProofOptionsDialog(Context context, CharSequence[] items) { showSingleChoiceDialog(context, items); }
    /**
     * Shows a list with nothing preselected (-1). A tap dismisses it and passes the tapped index
     * to the context, which must implement OperatorChoiceListener or the cast throws.
     */
    public static void showSingleChoiceDialog(final Context context, final CharSequence[] items) {
        final android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(context);

        builderSingle.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                OperatorChoiceListener activity = (OperatorChoiceListener) context;
                activity.onOperatorChosen(item);
            }
        });

        builderSingle.create().show();
    }
    /**
     * Keeps a single spinner in AppGlobals.progressDialog by dismissing any previous one first. A
     * context that is not an Activity fails the cast in the show check, and an error dialog is
     * shown instead.
     */
    public static void showProgressDialog(Context context) {

        dismissProgressDialog();
        try {
            AppGlobals.progressDialog = new ProgressDialog(context);
            AppGlobals.progressDialog.setMessage(context.getResources().getString(R.string.waitMsg));
            AppGlobals.progressDialog.setTitle(ApiConfig.getAppName());
            AppGlobals.progressDialog.setIndeterminate(true);
            AppGlobals.progressDialog.setIcon(ApiConfig.getAppIcon());
            AppGlobals.progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            AppGlobals.progressDialog.setCancelable(false);
            if (!AppGlobals.progressDialog.isShowing() && !((Activity) context).isFinishing())
                AppGlobals.progressDialog.show();
        } catch (ClassCastException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            showErrorDialog(context,context.getResources().getString(R.string.error_occured),R.drawable.error);
        }
    }

    public static void closeProgressDialog() { dismissProgressDialog(); }
    public static void hideProgressDialog() { dismissProgressDialog(); }

    /**
     * Leaves the dialog object in place, so repeated calls, or a call when nothing is showing, do
     * nothing.
     */
    public static void dismissProgressDialog() {

        if (AppGlobals.progressDialog != null) {
            if (AppGlobals.progressDialog.isShowing())
                AppGlobals.progressDialog.dismiss();
        }
    }

    /**
     * Confirms a refresh. On Ok it starts an intent whose action is the package name plus
     * ".HomePage" and finishes the current activity. If nothing handles that action, an error
     * dialog appears and the activity stays.
     */
    public void showRefreshDialog(final Context cntx){
        try{
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntx);
        alertDialogBuilder.setMessage(cntx.getResources().getString(R.string.refresh)).setCancelable(false)
                .setTitle(ApiConfig.getAppName())
                .setIcon(R.drawable.success)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                try {
                                    String packageName =  cntx.getPackageName() + ".HomePage";  //Activity Class Name
                                    Intent i = new Intent(packageName);
                                    cntx.startActivity(i);
                                    ((Activity)cntx).finish();
                                }catch (ActivityNotFoundException e)
                                {
                                    e.printStackTrace();
                                    BasePage.dismissProgressDialog();
                                    try {
                                        BasePage.showErrorDialog(cntx,cntx.getResources().getString(R.string.error_occured),R.drawable.error);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Any progress dialog is closed just before the confirmation appears so the two do not
        // overlap.
        BasePage.dismissProgressDialog();
        alertDialog.show();

    }catch (Exception e){e.printStackTrace();
        dismissProgressDialog();
        showErrorDialog(cntx,cntx.getResources().getString(R.string.error_occured),R.drawable.error);
    }
    }

    /**
     * The next three methods all just show the message dialog. The last one overloads the instance
     * buildErrorMessage with different parameter types.
     */
    public static void showMessage(Context context, String msg, int iconId) { showErrorDialog(context, msg, iconId); }
    public static void showToast(Context context, String msg, int iconId) { showErrorDialog(context, msg, iconId); }
    public static void buildErrorMessage(Context context, String msg, int iconId) { showErrorDialog(context, msg, iconId); }

    /**
     * Dismisses any progress dialog, then shows a non-cancelable Ok dialog and keeps it in
     * AppGlobals.alertDialog. A NullPointerException or IllegalStateException is rethrown without
     * its message; any other exception is only printed.
     */
    public static void showErrorDialog(Context context, String msg, int iconId) {

        try {
            dismissProgressDialog();

            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(
                    context);

            alertdialogBuilder.setMessage(msg).setTitle(ApiConfig.getAppName()).setIcon(iconId)
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                }
                            });

            AppGlobals.alertDialog = alertdialogBuilder.create();
            AppGlobals.alertDialog.setCancelable(false);
            AppGlobals.alertDialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new NullPointerException();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-empty 4-character entry equal to the session SMS PIN. Example:
     * "12" fails the length check and stores the length message in pinErrorMessage. The local
     * error value is not returned; callers read pinErrorMessage.
     */
    public boolean validateSmsPin(Context context, String validatepin) {

        String smspin = ResponseHandler.getSmsPin();
        boolean hasError = true;
        String error = "";
        if(validatepin.isEmpty())
        {
            error = context.getResources().getString(R.string.plsentersmspin);
            pinErrorMessage = error;
        }
        else if(validatepin.length()!=4)
        {
            error = context.getResources().getString(R.string.plsdigitsmspin);
            pinErrorMessage = error;

        }
        else if(!validatepin.equals(smspin))
        {
            error = context.getResources().getString(R.string.pinentercorrect);
            pinErrorMessage = error;
        }
        else {
            hasError = false;
        }
        return !hasError;
    }

    public static boolean isInternetAvailable(Context context) { return isNetworkConnected(context); }
    public static boolean isNetworkAvailable(Context context) { return isNetworkConnected(context); }

    /**
     * True as soon as any network reported by getAllNetworkInfo is CONNECTED. With no
     * ConnectivityManager or no network list it returns false. Each state it checks is logged.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cn != null) {
            NetworkInfo[] nf = cn.getAllNetworkInfo();
            if (nf != null) {
                for (int i = 0; i < nf.length; i++) {
                    Log.i("Class", nf[i].getState().toString());


                    if (nf[i].getState() == android.net.NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Null gives false; otherwise the platform EMAIL_ADDRESS pattern must match the whole text.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Expects the currentTimestamp format and returns null when the text does not parse.
     */
    public static Date parseDateTime(String strDateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Date newDate = null;
        try {
            newDate = sdf.parse(strDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Returns false at the first permission not granted. Below Lollipop, or with a null context or
     * permission list, it returns true without checking, and an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Strict comparison: with a minimum of "10", "10" gives false and "9.5" gives true. Either
     * string being empty or non-numeric throws NumberFormatException.
     */
    public boolean isBelowMinAmount(String enteredAmount) {

        Double permiss_amt = Double.parseDouble(ResponseHandler.getMinAmount());
        Double e_amount = Double.parseDouble(enteredAmount);

        if (e_amount >= permiss_amt)
            return false;
        else {
            return true;
        }
    }
    /**
     * True when the entered value is strictly below the value from ResponseHandler.getMaxAmount;
     * equal gives false. Parsing behaves as in isBelowMinAmount.
     */
    public boolean isBelowMaxAmount(String enteredAmount) {

        Double permiss_amt = Double.parseDouble(ResponseHandler.getMaxAmount());
        Double e_amount = Double.parseDouble(enteredAmount);

        if (e_amount >= permiss_amt)
            return false;
        else {
            return true;
        }
    }
    /**
     * Parses version as a decimal and compares it with the session min and max values through the
     * two helpers. Example with 2.0 and 2.5: "1.9" shows the mandatory dialog that opens the store
     * URL, "2.3" shows the plain update message, and "2.5" shows nothing.
     */
    public void checkAppVersion(final Context cntx, String version){
        Boolean isUpdate = isBelowMaxAmount(version);
        Boolean isMandatory = isBelowMinAmount(version);
        getPackageName();
        if (isMandatory) {

            try {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(cntx);
                alertDialogBuilder.setMessage("Please Update Application. It's Mandatory")
                        .setTitle(ApiConfig.getAppName())
                        .setIcon(R.drawable.error)
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {


                                        dialog.dismiss();
                                        Intent goMarket = new Intent(
                                                Intent.ACTION_VIEW)
                                                .setData(Uri
                                                        .parse(ResponseHandler
                                                                .getPlayStoreUrl()));

                                        cntx.startActivity(goMarket);

                                    }
                                });

                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (isUpdate) {
                BasePage.showErrorDialog(cntx, "Please Update Application", R.drawable.error);



            }
        }
    }

    /**
     * Reads every row of the distributor table through the current dbHelper into MemberInfo
     * objects in cursor order. A null cursor is logged and gives an empty list.
     */
    public ArrayList<MemberInfo> loadMemberList() {
        ArrayList<MemberInfo> memberInfo = new ArrayList<MemberInfo>();

        MemberInfo member = new MemberInfo();
        Cursor cursor = dbHelper.queryAll(com.norvalia.HelperLib.DatabaseHelper.distributorTable);
        String name = "", code = "", memberid = "", firmname = "", mobileno = "", commision = "", balance = "", dmrbalance = "";

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex("MemberName"));
                    code = cursor.getString(cursor.getColumnIndex("MemberCode"));
                    memberid = cursor.getString(cursor.getColumnIndex("MemberId"));
                    firmname = cursor.getString(cursor.getColumnIndex("FirmName"));
                    mobileno = cursor.getString(cursor.getColumnIndex("MobileNumber"));
                    commision = cursor.getString(cursor.getColumnIndex("Commision"));
                    balance = cursor.getString(cursor.getColumnIndex("Balance"));
                    dmrbalance = cursor.getString(cursor.getColumnIndex("DMRBal"));

                    member = new MemberInfo();
                    member.setMemberName(name);
                    member.setMemberCode(code);
                    member.setMemberId(memberid);
                    member.setFirmName(firmname);
                    member.setMobileNumber(mobileno);
                    member.setCommission(commision);
                    member.setBalance(balance);
                    member.setDmrBalance(dmrbalance);

                    memberInfo.add(member);

                } while (cursor.moveToNext());
            }
        } else
            Log.d("Cursor null", "Cursor null");

        if (cursor != null)
            cursor.close();


        return memberInfo;

    }

    /**
     * Lists services of types 1, 2 and 3. When rows exist, an "All" entry with empty ids comes
     * first, and each real entry gets the image-not-available icon as a placeholder.
     */
    public ArrayList<ServiceItem2> loadOperatorList(final Context context)
    {
        dbHelper = new com.norvalia.HelperLib.DatabaseHelper(context);
        Cursor cursor = dbHelper.queryByServiceTypes(com.norvalia.HelperLib.DatabaseHelper.serviceTable, "1,2,3");
        ArrayList<ServiceItem2> servicetypes = new ArrayList<ServiceItem2>();

        if (cursor != null && cursor.getCount() > 0)
        {
            ServiceItem2 si = null;
            int i = 0;
            cursor.moveToFirst();

            String serviceId = "";
            String servcieName = "";
            String smsCode = "";
            String operatorId="";

            do
            {
                if (i == 0)
                {
                    si = new ServiceItem2();
                    si.setImageRes(0);
                    si.setServiceName("All");
                    si.setSmsCode("");
                    si.setOperatorId("");
                    si.setServiceId("");

                    servicetypes.add(si);
                }

                operatorId=cursor.getString(cursor.getColumnIndex("OperatorID"));

                servcieName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));
                serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));

                si = new ServiceItem2();
                si.setImageRes(R.drawable.imagenotavailable);
                si.setServiceName(servcieName);
                si.setSmsCode(smsCode);
                si.setOperatorId(operatorId);
                si.setServiceId(serviceId);
                servicetypes.add(si);
                i++;
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return servicetypes;
    }

    /**
     * Never returns an empty list. Matching rows follow a "Select Service" entry; with no rows the
     * single entry is "No Service Available", both with empty ids. Uses the current dbHelper
     * without creating a new one.
     */
    public ArrayList<ServiceItem2> loadServiceSpinnerItems(String serviceIds, int userLevel)
    {
        Cursor cursor = dbHelper.queryByOperator(com.norvalia.HelperLib.DatabaseHelper.serviceTable, serviceIds, userLevel);
        ArrayList<ServiceItem2> servicetypes = new ArrayList<ServiceItem2>();

        if (cursor != null && cursor.getCount() > 0)
        {
            ServiceItem2 si = null;
            int i = 0;
            cursor.moveToFirst();

            String serviceId = "";
            String servcieName = "";
            String smsCode = "";

            do
            {
                if (i == 0)
                {
                    si = new ServiceItem2();
                    si.setServiceId("");
                    si.setServiceName("Select Service");
                    si.setSmsCode("");

                    servicetypes.add(si);
                }

                serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));
                servcieName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));

                si = new ServiceItem2();
                si.setServiceId(serviceId);
                si.setServiceName(servcieName);
                si.setSmsCode(smsCode);
                servicetypes.add(si);
                i++;
            }
            while (cursor.moveToNext());
        }
        else
        {
            ServiceItem2 si = new ServiceItem2();
            si.setServiceId("");
            si.setServiceName("No Service Available");
            si.setSmsCode("");
            servicetypes.add(si);
        }

        if (cursor != null)
            cursor.close();
        return servicetypes;
    }

    /**
     * Builds StateItem entries from every row of the given table, taking the id from the
     * "MemberId" column and the name from "STATE_NAME".
     */
    public ArrayList<StateItem> loadStates(Context context,String tableName)
    {
        ArrayList<StateItem> stateItems=new ArrayList<StateItem>();

        dbHelper=new com.norvalia.HelperLib.DatabaseHelper(context);
        Cursor cursor=dbHelper.queryAll(tableName);
        StateItem si=null;


        int tId=0; String tName="";
        if(cursor!=null && cursor.moveToFirst())
        {
            do
            {
                tId=cursor.getInt(cursor.getColumnIndex("MemberId"));
                tName=cursor.getString(cursor.getColumnIndex("STATE_NAME"));

                si=new StateItem();
                si.setId(tId);
                si.setName(tName);

                stateItems.add(si);
            }
            while(cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return stateItems;
    }

    /**
     * Reads the file in 8 KB chunks into memory and returns it as Base64 with the platform's
     * default line wrapping. A missing file, read error or permission failure gives "".
     */
    public String encodeFileToBase64(String imgPath) {
        String base64image = "";

        try {
            InputStream inputStream = null;
            byte[] buffer;

            inputStream = new FileInputStream(imgPath);
            buffer = new byte[8192];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytes;

            try {
                while ((bytes = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytes);
                }
            } finally {
                // Closed in finally so the file is released even if a read fails part way.
                inputStream.close();
            }
            base64image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return base64image;
    }

    /**
     * An empty search text lists every distributor; otherwise the rows come from
     * queryDistributorsWhere with the search text.
     */
    public ArrayList<FirmMemberItem> loadDistributors(Context context, String searchText)
    {
        dbHelper = new com.norvalia.HelperLib.DatabaseHelper(context);
        ArrayList<FirmMemberItem> firmItems = new ArrayList<FirmMemberItem>();
        FirmMemberItem fi = null;

        Cursor cursor = null;

        if (searchText.isEmpty())
            cursor = dbHelper.queryAll(com.norvalia.HelperLib.DatabaseHelper.distributorTable);
        else
            cursor = dbHelper.queryDistributorsWhere(searchText, com.norvalia.HelperLib.DatabaseHelper.distributorTable);


        if (cursor != null && cursor.moveToFirst())
        {

            do
            {

                fi = new FirmMemberItem();
                fi.setFirmName(cursor.getString(cursor.getColumnIndex("FirmName")));
                fi.setMobileNumber(cursor.getString(cursor.getColumnIndex("MobileNumber")));
                fi.setMemberCode(cursor.getString(cursor.getColumnIndex("MemberCode")));
                fi.setBalance(cursor.getString(cursor.getColumnIndex("Balance")));
                fi.setMemberId(cursor.getString(cursor.getColumnIndex("MemberId")));

                firmItems.add(fi);

            }
            while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return firmItems;
    }

    // Extracts the last ten digits of the phone number of a picked contact
    public String getContactNumber(Intent intent) {
        Uri contactUri = intent.getData();
        Pattern digitPattern = Pattern.compile("\\d+");
        String digits = "";
        String[] projection = {"display_name", "data1", "photo_thumb_uri"};
        Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
        assert cursor != null;
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex("display_name");
        int numberIndex = cursor.getColumnIndex("data1");
        cursor.getString(nameIndex);
        String rawNumber = cursor.getString(numberIndex);
        if (rawNumber != null) {
            Matcher matcher = digitPattern.matcher(rawNumber);
            // Joins every run of digits, so separators and a leading "+" disappear.
            while (matcher.find()) {
                digits = digits + matcher.group(0);
            }
        }
        // Keeps only the last ten digits. Example: "+1 (555) 010-2030" becomes "15550102030", and
        // then "5550102030". Ten digits or fewer are returned as they are.
        String number = digits.length() > 10 ? digits.substring(digits.length() - 10, digits.length()) : digits;
        cursor.close();
        return number;
    }

    // Downloads the state list when the local state table is empty
    public void loadStateList(final Context context) {
        try {
            dbHelper = new com.norvalia.HelperLib.DatabaseHelper(context);
            Cursor cursor = dbHelper.queryAll(com.norvalia.HelperLib.DatabaseHelper.stateTable);
            // A null cursor counts as not empty, so no request is made in that case.
            boolean isStateTableEmpty = cursor != null && cursor.getCount() <= 0;
            if (cursor != null)
                cursor.close();
            if (isStateTableEmpty) {
                final String soapEnvelope = buildSoapEnvelope(RequestBuilder.build("GSTL"), "GetStateList");
                String url = ApiConfig.getBaseUrl() + "service.asmx";
                StringRequest stateListReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"),
                                        response.lastIndexOf("}") + 1));
                                Log.d("jsonObject  group2", "" + jsonObject);
                                JSONObject jObj = jsonObject.getJSONObject("MRRESP");
                                String responseCode = jObj.getString("STCODE");
                                ResponseHandler.setStatusCode(responseCode);
                                Object statusMessage = jObj.get("STMSG");
                                Toast toast;
                                if (responseCode.equals("0")) {
                                    ArrayList<StateItem> states = new ArrayList<StateItem>();
                                    // The table is cleared before the insert so a repeated
                                    // successful download does not duplicate rows.
                                    dbHelper.clearTable(com.norvalia.HelperLib.DatabaseHelper.stateTable);
                                    // STMSG can come back as an array of states or as a single
                                    // state object; both produce a list for insertStates.
                                    if (statusMessage instanceof JSONArray) {
                                        JSONArray jsonArray = jObj.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject stateObj = jsonArray.getJSONObject(i);
                                            StateItem state = new StateItem();
                                            state.setId(stateObj.getInt("STID"));
                                            state.setName(stateObj.getString("STNM"));
                                            states.add(state);
                                        }
                                    } else if (statusMessage instanceof JSONObject) {
                                        JSONObject stateObj = jObj.getJSONObject("STMSG");
                                        StateItem state = new StateItem();
                                        state.setId(stateObj.getInt("STID"));
                                        state.setName(stateObj.getString("STNM"));
                                        states.add(state);
                                    }
                                    dbHelper.insertStates(com.norvalia.HelperLib.DatabaseHelper.stateTable, states);
                                    toast = Toast.makeText(context, "561 State Updated Successfully", Toast.LENGTH_LONG);
                                } else {
                                    ResponseHandler.setStatusMessage(jObj.getString("STMSG"));
                                    toast = Toast.makeText(context, "561 " + ResponseHandler.getStatusMessage(), Toast.LENGTH_LONG);
                                }
                                toast.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("561", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        // buildErrorMessage already puts "561" at the start, so the toast text
                        // begins "561 561" followed by two spaces and the message.
                        Toast.makeText(context, "561 " + buildErrorMessage(context, "561", error), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        return soapEnvelope.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/soap+xml";
                    }
                };
                // Same retry as the logo request: 60000 ms, then one retry at 120000 ms.
                stateListReq.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));
                // Tagged "StateList_Req" so the queue can cancel it as a group.
                AppController.getInstance().addToRequestQueue(stateListReq, "StateList_Req");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Closes the drawer when a navigation item is selected
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        drawerLayout.closeDrawer(GravityCompat.START);
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Selects rows whose MobileNumber equals the session mobile number. It fills each GroupItem's
     * code and label from the two named columns.
     */
    public ArrayList<GroupItem> loadMemberNames(Context context, String tableName, String columnName, String columnType)
    {
        ArrayList<GroupItem> tPatternItems=new ArrayList<GroupItem>();

        dbHelper=new com.norvalia.HelperLib.DatabaseHelper(context);
        Cursor cursor = dbHelper.queryByColumn(tableName, "MobileNumber", ResponseHandler.getMobileNo());

        GroupItem pi=null;

        String tCode="",tName="";
        if(cursor!=null && cursor.moveToFirst())
        {
            do
            {
                tCode=cursor.getString(cursor.getColumnIndex(columnName));
                tName=cursor.getString(cursor.getColumnIndex(columnType));

                pi=new GroupItem();
                pi.setCode(tCode);
                pi.setLabel(tName);

                tPatternItems.add(pi);
            }
            while(cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return tPatternItems;
    }

    /**
     * Uses the same query as loadMemberNames but fills each GroupItem's id and name instead of
     * code and label.
     */
    public ArrayList<GroupItem> loadMemberContacts(Context context, String tableName, String columnName, String columnType)
    {
        ArrayList<GroupItem> tPatternItems=new ArrayList<GroupItem>();

        dbHelper=new com.norvalia.HelperLib.DatabaseHelper(context);
        Cursor cursor = dbHelper.queryByColumn(tableName, "MobileNumber", ResponseHandler.getMobileNo());

        GroupItem pi=null;

        String tCode="",tName="";
        if(cursor!=null && cursor.moveToFirst())
        {
            do
            {
                tCode=cursor.getString(cursor.getColumnIndex(columnName));
                tName=cursor.getString(cursor.getColumnIndex(columnType));

                pi=new GroupItem();
                pi.setId(tCode);
                pi.setName(tName);

                tPatternItems.add(pi);
            }
            while(cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return tPatternItems;
    }
}
