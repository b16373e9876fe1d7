/*
 * Screen for entering a voucher against a member firm: the user picks a firm from suggestions, the
 * member's balance and outstanding are loaded for a wallet, and a voucher request is sent. Picking
 * a suggestion stores the member code, asks for a wallet when two exist, and then onWalletSelected
 * loads the outstanding, which sets memberLoaded on success. The submit handler checks the fields
 * in a fixed order and sends MemberVoucherEntry only once memberCode is set and memberLoaded is
 * true. Editing the firm text clears both flags, so any change needs a fresh pick and load before
 * submit.
 */
package com.obnoria;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.data.OutstandingItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.request.BillPaymentTask;
import com.norvalia.request.MemberOutstandingRequest;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;
import java.util.Calendar;

public class VoucherEntry extends BaseActivity implements
        RetryListener {

    AutoCompleteTextView firmInput;
    FirmSuggestionAdapter firmAdapter;
    EditText refNoInput;
    EditText amountInput;
    EditText remarksInput;
    TextView voucherDateView;
    Button submitButton;
    TextView voucherReportsLink;
    TextView balanceLabel;

    /**
     * Suggestion source for the firm field, replaced by the result of loadDistributors in
     * onCreate.
     */
    ArrayList<FirmMemberItem> firmList = null;
    String amountText = "";
    String refNo = "";
    String remarks = "";
    String todayString;
    String selectedDate = "";
    /**
     * Parsed amount used only for the positive check; the request itself sends amountText.
     */
    int amount;
    /**
     * Code of the picked member; empty means no suggestion has been picked since the last edit or
     * reset.
     */
    String memberCode = "";
    /**
     * Selected voucher date with a one-based month; these are static, so every instance of this
     * screen shares them.
     */
    static int selectedYear;
    static int selectedMonth;
    static int selectedDay;
    /**
     * Today's date with a one-based month, passed with the selected date to validateDateRange.
     */
    static int todayYear;
    static int todayMonth;
    static int todayDay;
    Calendar calendar;

    String firmName;
    String firmMobile;
    LinearLayout topupLayout;
    TextView topupName;
    TextView topupMobile;
    TextView topupBalance;
    TextView topupMemberCode;
    TextView topupOutstanding;
    /**
     * True only after an outstanding load for the current member returned status "0"; submit is
     * refused while false.
     */
    boolean memberLoaded = false;
    private DatePickerDialog datePickerDialog;

    /**
     * Closes an open drawer first; otherwise returns to HomePage with CLEAR_TOP, which drops
     * activities stacked above an existing HomePage, and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucherentry);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_voucher) + "</font>"));
        // 1 = regular wallet, 2 = EPC wallet
        walletType = 1;

        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        refNoInput = (EditText) findViewById(R.id.refno);
        amountInput = (EditText) findViewById(R.id.voucher_amount);
        remarksInput = (EditText) findViewById(R.id.voucher_remarks);
        voucherDateView = (TextView) findViewById(R.id.setVoucherdate);
        submitButton = (Button) findViewById(R.id.voucher_button);
        voucherReportsLink = (TextView) findViewById(R.id.removeVoucher);
        balanceLabel = (TextView) findViewById(R.id.txt_bal);

        topupLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        // The member panel stays hidden until an outstanding load succeeds.
        topupLayout.setVisibility(View.GONE);
        topupName = (TextView) findViewById(R.id.topup_name);
        topupOutstanding = (TextView) findViewById(R.id.topup_outstanding);
        topupMobile = (TextView) findViewById(R.id.topup_mob);
        topupBalance = (TextView) findViewById(R.id.topup_bal);
        topupMemberCode = (TextView) findViewById(R.id.topup_mcode);

        firmInput.requestFocus();
        firmList = new ArrayList();

        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added: January, index 0, is stored as 1.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayYear = selectedYear;
        todayMonth = selectedMonth;
        todayDay = selectedDay;
        // Default date text in day/month/year form; for example day 5 with month index 2 gives
        // "5/3/" followed by the year.
        todayString = (new StringBuilder(String.valueOf(todayDay))).append("/").append(todayMonth).append("/")
                .append(todayYear).toString();
        voucherDateView.setText(todayString);

        // If loadDistributors returns null no adapter is set, the field shows no suggestions and
        // memberCode cannot be set by a pick.
        firmList = loadDistributors(this, "");
        if (firmList != null) {
            firmAdapter = new FirmSuggestionAdapter(this,
                    R.layout.autocompletetextview_layout, firmList);
            // Suggestions appear only after three characters are typed.
            firmInput.setThreshold(3);
            firmInput.setAdapter(firmAdapter);
        }

        voucherReportsLink.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VoucherEntry.this, VoucherReportsInput.class);
                // Passes "VoucherEntry" under activity_name; VoucherReports reads the same key and
                // hands it back to VoucherReportsInput on its back press.
                intent.putExtra("activity_name", "VoucherEntry");
                startActivity(intent);
            }
        });

        // Any edit of the firm text drops the picked member; picking a suggestion sets it again
        // after the text is replaced.
        firmInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                memberCode = "";
                memberLoaded = false;
            }
        });

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterview, View view, int i, long l) {
                // Ignores the click when the adapter holds no items.
                if (firmAdapter.getCount() > 0) {
                    sendBalanceBroadcast(VoucherEntry.this);

                    // memberCode is set only here.
                    FirmMemberItem firmMemberItem = firmAdapter.getFirm(i);
                    firmName = firmMemberItem.getFirmName();
                    firmMobile = firmMemberItem.getMobile();
                    memberCode = firmMemberItem.getMemberCode();

                    try {
                        // With two wallets the user chooses one in a chooser; otherwise the
                        // regular wallet is used and the outstanding is loaded at once.
                        if (ResponseHandler.getWalletCount() == 2) {
                            CharSequence[] aitem = new CharSequence[2];
                            aitem[0] = "Regular Wallet";
                            aitem[1] = "EPC Wallet";
                            showWalletChooser(VoucherEntry.this, aitem);
                        } else {
                            walletType = 1;
                            onWalletSelected(walletType);
                        }
                    } catch (Exception exception) {
                        // A failure here is not reported or retried; it only installs CrashHandler
                        // as the default uncaught exception handler.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
                    }
                }
            }
        });

        voucherDateView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePickerDialog takes a zero-based month, hence selectedMonth - 1 here and
                // monthOfYear + 1 when set; the dialog opens on the last selected date.
                datePickerDialog = new DatePickerDialog(VoucherEntry.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectedDay = dayOfMonth;
                        selectedMonth = monthOfYear + 1;
                        selectedYear = year;
                        // This text, not the selected fields, is what submit reads and sends as
                        // the voucher date.
                        voucherDateView.setText(new StringBuilder().append(selectedDay).append("/")
                                .append(selectedMonth).append("/").append(selectedYear).append(" "));
                    }
                }, selectedYear, selectedMonth - 1, selectedDay);
                datePickerDialog.show();
            }
        });

        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountText = amountInput.getText().toString();
                // An empty field leaves amount unchanged, but the empty check below rejects it
                // first; text that is not an integer, such as "12.5" or "abc", becomes 0 and is
                // caught by the amount <= 0 check.
                if (amountText.length() != 0) {
                    try {
                        amount = Integer.parseInt(amountText);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }

                // The date sent is the displayed text, while the range check uses the selected and
                // today fields.
                selectedDate = voucherDateView.getText().toString();
                refNo = refNoInput.getText().toString();
                remarks = remarksInput.getText().toString();

                // Checks run in this order and stop at the first failure, focusing that field; for
                // example an empty ref no is reported even when remarks are also empty.
                if (firmInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.plsenterfirm),
                            R.drawable.error);
                    firmInput.requestFocus();
                } else if (refNo.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, "Please Enter Ref No", R.drawable.error);
                    refNoInput.requestFocus();
                } else if (amountText.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.plsenteramnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                } else if (selectedDate.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.plsenterdate),
                            R.drawable.error);
                    voucherDateView.requestFocus();
                } else if (remarks.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, "Please Enter Remarks", R.drawable.error);
                    remarksInput.requestFocus();
                } else if (amount <= 0) {
                    BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.plsentercrectamnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                } else if (memberCode.isEmpty() || memberCode == null) {
                    BasePage.showErrorDialog(VoucherEntry.this, "Firm name is not Valid", R.drawable.error);
                    firmInput.requestFocus();
                } else {
                    try {
                        // the member's outstanding must have been loaded for the chosen wallet first
                        if (memberLoaded) {
                            if (BasePage.isNetworkConnected(VoucherEntry.this)) {
                                // Compares the selected date with today's date through the
                                // inherited validateDateRange; when it fails nothing is sent and
                                // this handler shows no message of its own.
                                if (validateDateRange(VoucherEntry.this, selectedMonth, selectedYear, selectedDay,
                                        todayMonth, todayYear, todayDay, "validatebothFromToDate")) {
                                    // The amount goes as the typed text, not the parsed int, and
                                    // walletType as its decimal string.
                                    new BillPaymentTask(VoucherEntry.this, new ComplaintListener() {
                                        @Override
                                        public void onResponse(String s) {
                                            // Status "0" leads to the success dialog that clears
                                            // the form; any other status shows the server message
                                            // and leaves every field as entered for a resend.
                                            if (ResponseHandler.getResponseStatus().equals("0")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(VoucherEntry.this);
                                                builder.setTitle(R.string.app_name);
                                                builder.setMessage(ResponseHandler.getResponseMessage());
                                                builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Clears the shared status and every input, hides
                                                        // the member panel and returns to the regular
                                                        // wallet, so the next voucher starts from a fresh
                                                        // pick and load.
                                                        ResponseHandler.setResponseStatus("");
                                                        memberCode = "";
                                                        memberLoaded = false;
                                                        firmInput.setText("");
                                                        voucherDateView.setText("");
                                                        amountInput.setText("");
                                                        remarksInput.setText("");
                                                        refNoInput.setText("");
                                                        topupLayout.setVisibility(View.GONE);
                                                        walletType = 1;

                                                        // Dates are reset from the Calendar captured in
                                                        // onCreate, not from the current time.
                                                        selectedYear = calendar.get(Calendar.YEAR);
                                                        selectedMonth = calendar.get(Calendar.MONTH) + 1;
                                                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                                                        todayYear = selectedYear;
                                                        todayMonth = selectedMonth;
                                                        todayDay = selectedDay;
                                                        firmInput.requestFocus();
                                                    }
                                                });
                                                builder.show();
                                            } else {
                                                BasePage.showErrorDialog(VoucherEntry.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                            }
                                        }
                                    }, memberCode, refNo, amountText, selectedDate, remarks,
                                            (new StringBuilder(String.valueOf(walletType))).toString(), "", "").sendRequest("MemberVoucherEntry");
                                }
                                // Returns whether or not the date check passed; the two messages
                                // below cover no network and a member not yet loaded.
                                return;
                            }

                            BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet),
                                    R.drawable.error);
                            return;
                        }

                        // Reached when memberLoaded is false: no wallet was chosen, or the
                        // outstanding load failed or has not answered yet.
                        BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.selectWallet),
                                R.drawable.error);
                        return;
                    } catch (Exception exception) {
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
                    }
                }
            }
        });
    }

    @Override
    public void onWalletSelected(int i) {
        try {
            loadMemberOutstanding(this, walletType);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    public void resetForm() {
        // Cancelling the wallet choice changes nothing; the picked firm stays, not loaded.
        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Users at or above retailerLevel get menu_rt; others get menu_signout.
        getMenuInflater().inflate(AppGlobals.userLevel >= AppGlobals.retailerLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int i;
        i = menuitem.getItemId();
        if (i == R.id.action_recharge_status) {
            showRechargeStatus(this);
        } else if (i == R.id.action_signout) {
            signOut(VoucherEntry.this);
        }
        return true;
    }

    /**
     * Clears memberLoaded before requesting, so a submit during the request or after a failed load
     * is refused. On status "0" it marks the member loaded, labels the balance for the wallet and
     * fills the panel from the first list item; pos is sent as the wallet type.
     */
    private void loadMemberOutstanding(Context context, int pos) {
        memberLoaded = false;
        if (isNetworkConnected(VoucherEntry.this)) {
            MemberOutstandingListener memberOutstandingListener;
            memberOutstandingListener = new MemberOutstandingListener() {
                @Override
                public void onOutstandingLoaded(ArrayList<OutstandingItem> arraylist) {
                    if (ResponseHandler.getResponseStatus().equals("0")) {
                        memberLoaded = true;
                        if (walletType == 2) {
                            balanceLabel.setText("EPC Bal");
                        } else {
                            balanceLabel.setText(R.string.balance);
                        }
                        topupName.setText(firmName);
                        topupMobile.setText(firmMobile);
                        topupBalance.setText(arraylist.get(0).getBalance());
                        topupMemberCode.setText(memberCode);
                        topupOutstanding.setText(arraylist.get(0).getOutstanding());
                        topupLayout.setVisibility(View.VISIBLE);
                    } else {
                        BasePage.showErrorDialog(VoucherEntry.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                    }
                }
            };
            (new MemberOutstandingRequest(VoucherEntry.this, memberOutstandingListener, memberCode, pos,
                    "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING")).sendRequest("GetMemberOutstanding");
            return;
        }
        // Without a network nothing is requested and memberLoaded stays false.
        BasePage.showErrorDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet),
                R.drawable.error);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the inherited progress dialog whenever the screen is paused.
        dismissProgressDialog();
    }
}
