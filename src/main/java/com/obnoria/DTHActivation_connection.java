/*
 * Drives a form where the user picks an operator, box type, connection type, language, offer and
 * connection count, then moves on to a customer-details screen. Picking an operator calls
 * loadBclList, whose callback fills the box-type, connection-type and language spinners from lists
 * kept in AppGlobals. Once those three codes are all non-empty, any of their listeners calls
 * loadOfferList, which fills the offer spinner. Each pick is written into static fields that the
 * next button checks; resetAll clears them after a successful return from the next screen or on
 * back.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.callback.BclListCallback;
import com.norvalia.callback.OfferCallback;
import com.norvalia.common.DthOffer;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.OptionItem;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.BclListRequest;
import com.norvalia.request.DthOfferRequest;
import com.obnoria.adapter.OfferPackAdapter;
import com.obnoria.adapter.OperatorSpinnerAdapter;
import com.obnoria.adapter.OptionTextAdapter;

import java.util.ArrayList;

public class DTHActivation_connection extends BaseActivity {

    Button btn_next;
    BaseActivity basePage;
    /**
     * Request code given to startActivityForResult by the next button and matched in
     * onActivityResult; results with any other code are ignored there.
     */
    int reqCode = 89;
    OperatorSpinnerAdapter adop;
    OfferPackAdapter adoffer;
    TextView txt_offer, txt_amount, txt_discount;
    Spinner sp_opr, sp_boxtype, sp_conntype, sp_offerlist, sp_lanugage;
    OptionTextAdapter adboxtype;
    OptionTextAdapter adconntype;
    OptionTextAdapter adlang;
    RadioGroup rd_conncount;
    LinearLayout linoffer;
    String service;
    ArrayList<ServiceItem2> list;

    /**
     * Passed unchanged to loadServiceList in loadOperator.
     */
    String cntcd = "855";
    String connCounts[] = {"Select", "1", "2", "3", "4", "5"};



    /**
     * Binds the stored box-type list to its spinner; when the list is null the spinner keeps its
     * current adapter, which is why the failure branch of loadBclList also calls resetSpinners.
     */
    private void showBoxType() {
        if (AppGlobals.boxTypeList != null) {
            adboxtype = new OptionTextAdapter(this, R.layout.listview_raw, AppGlobals.boxTypeList);
            adboxtype.notifyDataSetChanged();
            sp_boxtype.setAdapter(adboxtype);
        }

    }


    private void showConnType() {
        if (AppGlobals.connectionTypeList != null) {
            adconntype = new OptionTextAdapter(this, R.layout.listview_raw, AppGlobals.connectionTypeList);
            adconntype.notifyDataSetChanged();
            sp_conntype.setAdapter(adconntype);
        }

    }

    private void showOfferList() {
        if (AppGlobals.offerList != null) {
            adoffer = new OfferPackAdapter(this, R.layout.listview_raw, AppGlobals.offerList);
            adoffer.notifyDataSetChanged();
            sp_offerlist.setAdapter(adoffer);
        }

    }

    private void showLanguage() {
        if (AppGlobals.languageList != null) {
            adlang = new OptionTextAdapter(this, R.layout.listview_raw, AppGlobals.languageList);
            adlang.notifyDataSetChanged();
            sp_lanugage.setAdapter(adlang);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK return from the customer screen clears the shared selections and the
        // spinners, so a new activation starts from a blank form; any other result leaves the form
        // as it was.
        if (requestCode == reqCode) {
            if (resultCode == RESULT_OK) {
                resetAll();
                resetSpinners();
            }
        }
    }

    /**
     * Nulls the cached option lists and sets every selection field back to an empty string, which
     * is the value the spinner listeners test against; the spinners themselves are untouched, so
     * callers wanting a blank form also call resetSpinners.
     */
    private void resetAll() {

        AppGlobals.boxTypeList = null;
        AppGlobals.languageList = null;
        AppGlobals.connectionTypeList = null;
        AppGlobals.offerList = null;
        // clearCheck reports checkedId -1 to the radio listener, which matches no case, so
        // connectionCount is blanked explicitly below.
        rd_conncount.clearCheck();
        AppGlobals.operatorCode = "";
        AppGlobals.boxTypeId = "";
        AppGlobals.connectionTypeCode = "";
        AppGlobals.languageName = "";
        AppGlobals.offerCode = "";
        AppGlobals.connectionCount = "";

        linoffer.setVisibility(View.GONE);
    }

    /**
     * Returns the operator spinner to its first entry and detaches the other four adapters, so
     * those spinners show nothing until the next operator load fills them again.
     */
    private void resetSpinners() {
        sp_opr.setSelection(0);
        sp_boxtype.setAdapter(null);
        sp_conntype.setAdapter(null);
        sp_lanugage.setAdapter(null);
        sp_offerlist.setAdapter(null);
    }


    @Override
    public void onBackPressed() {
        // An open navigation drawer absorbs the back press; only a second press leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {

            // Shared state is cleared before going home so a later visit does not inherit this
            // operator or offer; FLAG_ACTIVITY_CLEAR_TOP brings an existing HomePage forward and
            // closes the activities above it.
            resetAll();
            Intent intent = new Intent(DTHActivation_connection.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Last items picked in the box-type, connection-type, language and offer spinners.
     */
    OptionItem selbox, selconn, sellang;
    DthOffer offItm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dthactivation_connection);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.dth_activation) + "</font>"));

        sp_boxtype = (Spinner) findViewById(R.id.boxType);
        sp_conntype = (Spinner) findViewById(R.id.connectionType);
        sp_offerlist = (Spinner) findViewById(R.id.offerPack);
        sp_lanugage = (Spinner) findViewById(R.id.languange);

        rd_conncount = (RadioGroup) findViewById(R.id.noofconnection);

        btn_next = (Button) findViewById(R.id.btn_next);
        linoffer = (LinearLayout) findViewById(R.id.offer_layout);

        txt_offer = (TextView) findViewById(R.id.offer);
        txt_amount = (TextView) findViewById(R.id.oamount);
        txt_discount = (TextView) findViewById(R.id.odisc);
        sp_opr = (Spinner) findViewById(R.id.oprList);

        basePage = new BaseActivity();


        // The offer summary stays hidden until an offer other than "Select" is picked.
        linoffer.setVisibility(View.GONE);
        service = getResources().getString(R.string.dthserviceid);
        loadOperator();

        sp_opr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                ServiceItem2 itm;
                // The operator name goes into a static on BaseActivity and the code into
                // AppGlobals; only a non-null, non-empty code starts the BCL request, so an entry
                // without a code loads nothing.
                itm = adop.getItemAt(position);
                BaseActivity.operatorName = itm.getName();
                AppGlobals.operatorCode = itm.getCode();

                if (AppGlobals.operatorCode != null && !"".equals(AppGlobals.operatorCode)) {
                    loadBclList();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        sp_boxtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                // Indexes the shared list by spinner position, which lines up because showBoxType
                // builds this spinner's adapter from the same AppGlobals.boxTypeList.
                selbox = AppGlobals.boxTypeList.get(position);

                if (selbox != null) {
                    AppGlobals.boxTypeId = selbox.getId();
                }

                // Offers need all three choices, so each of the three listeners repeats this
                // check; for example, picking a box type while languageName is still "" stores the
                // id but sends nothing, and the later language pick sends the request.
                if (!"".equals(AppGlobals.boxTypeId) && !"".equals(AppGlobals.connectionTypeCode) && !"".equals(AppGlobals.languageName)) {
                    loadOfferList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        sp_conntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {


                // Same position-to-list lookup as the box-type listener, against the list bound in
                // showConnType.
                selconn = AppGlobals.connectionTypeList.get(position);

                if (selconn != null) {
                    AppGlobals.connectionTypeCode = selconn.getCode();
                }

                if (!"".equals(AppGlobals.boxTypeId) && !"".equals(AppGlobals.connectionTypeCode) && !"".equals(AppGlobals.languageName)) {
                    loadOfferList();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        sp_lanugage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {


                // Same position-to-list lookup as the box-type listener, against the list bound in
                // showLanguage.
                sellang = AppGlobals.languageList.get(position);

                if (sellang != null) {
                    AppGlobals.languageName = sellang.getName();
                }
                if (!"".equals(AppGlobals.boxTypeId) && !"".equals(AppGlobals.connectionTypeCode) && !"".equals(AppGlobals.languageName)) {
                    loadOfferList();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        sp_offerlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {


                offItm = AppGlobals.offerList.get(position);

                // An item whose text is "Select", in any letter case, counts as no choice:
                // offerCode is blanked and the summary hidden, so the next button reports missing
                // details.
                if (offItm != null && !offItm.getText().equalsIgnoreCase("Select")) {
                    AppGlobals.offerCode = offItm.getCode();
                    txt_offer.setText(offItm.getText());
                    txt_amount.setText(offItm.getAmount());
                    txt_discount.setText(offItm.getDiscount());
                    linoffer.setVisibility(View.VISIBLE);
                } else {
                    AppGlobals.offerCode = "";
                    linoffer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        rd_conncount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps each radio id to its count string; any other id, including the -1 sent by
                // clearCheck, leaves connectionCount unchanged.
                switch (checkedId) {
                    case R.id.one:
                        AppGlobals.connectionCount = "1";
                        break;

                    case R.id.two:
                        AppGlobals.connectionCount = "2";
                        break;

                    case R.id.three:
                        AppGlobals.connectionCount = "3";
                        break;

                    case R.id.four:
                        AppGlobals.connectionCount = "4";
                        break;

                    case R.id.five:
                        AppGlobals.connectionCount = "5";
                        break;


                }

            }
        });



        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when operator, offer, box type, language and connection count are
                // non-empty and the connection type is non-null; otherwise an error dialog asks
                // for all details.
                if (!"".equals(AppGlobals.operatorCode) && !"".equals(AppGlobals.offerCode) && !"".equals(AppGlobals.boxTypeId) && AppGlobals.connectionTypeCode != null && !"".equals(AppGlobals.languageName) && !"".equals(AppGlobals.connectionCount)) {
                    Intent intent = new Intent(DTHActivation_connection.this, DTHActivation_customer.class);
                    startActivityForResult(intent, reqCode);
                } else {
                    BasePage.showErrorDialog(DTHActivation_connection.this, "Please Select All Details", R.drawable.error);
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Users at or above the required level get the menu with the recharge-status action;
        // everyone else gets only sign-out.
        if (AppGlobals.userLevel >= AppGlobals.requiredLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item ids not listed here fall through and still return true, so the event counts as
        // handled.
        switch (item.getItemId()) {
            case R.id.action_signout:
                signOut(this);
                break;
            case R.id.action_recharge_status:
                loadLastRecharge(this);
                break;

        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog still showing when the screen pauses, such as the one
        // loadOperator opens before its delayed post runs.
        dismissProgressDialog();

    }


    /**
     * Requests box types, connection types and languages for AppGlobals.operatorCode; nothing is
     * sent when isNetworkConnected is false. The callback does not use its lst argument and reads
     * the three lists from static fields on BclListRequest, treating a ResponseHandler status of
     * "0" as success and any other status as a reason to wipe the whole form.
     */
    private void loadBclList() {
        try {
            if (isNetworkConnected(this)) {

                BclListCallback bclcallback = new BclListCallback() {
                    public void onResult(ArrayList<OptionItem> lst) {
                        if ((ResponseHandler.getStatusCode()).equalsIgnoreCase("0")) {


                            AppGlobals.boxTypeList = BclListRequest.boxTypes;
                            AppGlobals.connectionTypeList = BclListRequest.connectionTypes;
                            AppGlobals.languageList = BclListRequest.languages;


                            showBoxType();
                            showConnType();
                            showLanguage();
                        } else {

                            resetAll();
                            resetSpinners();
                        }
                    }
                };
                BclListRequest bclListrequest = new BclListRequest(DTHActivation_connection.this,
                        bclcallback,
                        AppGlobals.operatorCode
                );
                // Exceptions raised while building or starting the request are printed and
                // swallowed, leaving the form as it was.
                bclListrequest.execute("DA_GetBCLList");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests offers for the current operator, box type and connection type; the language name
     * gates the call in the listeners but is not passed to the request. On status "0" the offers
     * from DthOfferRequest.offers are bound; otherwise only offer state and the offer spinner are
     * cleared, keeping the other choices.
     */
    private void loadOfferList() {
        try {
            if (isNetworkConnected(this)) {


                OfferCallback offercallback = new OfferCallback() {
                    public void onOffersLoaded(ArrayList<DthOffer> lst) {
                        if ((ResponseHandler.getStatusCode()).equalsIgnoreCase("0")) {

                            AppGlobals.offerList = DthOfferRequest.offers;
                            showOfferList();
                        } else {

                            AppGlobals.offerList = null;
                            AppGlobals.offerCode = "";
                            linoffer.setVisibility(View.GONE);
                            sp_offerlist.setAdapter(null);
                        }
                    }
                };
                DthOfferRequest dthOfferRequest = new DthOfferRequest(DTHActivation_connection.this,
                        offercallback,
                        AppGlobals.operatorCode,
                        AppGlobals.boxTypeId,
                        AppGlobals.connectionTypeCode
                );
                dthOfferRequest.execute("DA_GetOfferList");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches operators through loadServiceList for the DTH service id, then binds them in a
     * Runnable posted 2000 ms later on a Handler created here.
     */
    private void loadOperator() {
        showProgressDialog(this);
        list = loadServiceList(this, service, "d", cntcd, 1, false);

        // The operator list is bound to the spinner after a fixed delay
        Runnable loadUi = new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the operator spinner without an adapter, but the
                // progress dialog is still dismissed.
                if (list != null && list.size() > 0) {
                    adop = new OperatorSpinnerAdapter(DTHActivation_connection.this, R.layout.spinner_item_row, list, "d");
                    // Binding the adapter makes the spinner select its first entry, which runs the
                    // operator listener in onCreate and may start loadBclList.
                    sp_opr.setAdapter(adop);
                }
                BasePage.dismissProgressDialog();
            }
        };
        Handler hUi = new Handler();
        hUi.postDelayed(loadUi, 2000);
    }


}
