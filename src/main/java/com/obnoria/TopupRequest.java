/*
 * Lets a user send a wallet top-up request: pick a payment mode, enter an amount and remarks,
 * choose Parent or Admin as recipient and, for some modes, a bank account and a proof file.
 * Payment modes come from a local database table, or from a PaymentModeRequest when that table is
 * empty. Choosing a mode past position 1 shows the bank spinner and upload area and fetches the
 * bank list by SOAP POST through Volley; the recipient radio buttons fetch it again with 3 or 2.
 * Submit checks the fields, settles a wallet (directly, or through showWalletChooser when the
 * wallet type is 2), and onWalletSelected shows a confirmation whose Confirm runs submitTopup. A
 * proof picked as PDF or image through onOperatorChosen and onActivityResult is held
 * Base64-encoded in static fields that submitTopup sends.
 */
package com.obnoria;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.OperatorChoiceListener;
import com.norvalia.listener.PaymentModeCallback;
import com.norvalia.model.BankAccount;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BillPaymentTask;
import com.norvalia.request.PaymentModeRequest;
import com.norvalia.imagepicker.ImagePicker;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.BankListAdapter;
import com.obnoria.adapter.StatusOptionAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupRequest extends BaseActivity implements OperatorChoiceListener, RetryListener {

    /**
     * Static, so these adapters belong to the class rather than one activity instance; the success
     * dialog reuses payment_mode_adp to put the mode spinner back to its start.
     */
    static BankListAdapter bank_list_adp;
    static StatusOptionAdapter payment_mode_adp;
    /**
     * Proof extension, file name and Base64 content sent by submitTopup; null until a proof is
     * picked, and set to empty strings after a successful request or when a mode at position 0 or
     * 1 is chosen.
     */
    static String proof_ext;
    static String proof_file_name;
    static String proof_string;
    EditText amount;
    /**
     * Set at submit to the account number of the chosen bank entry, not its bank name, and sent in
     * the bank-name slot of the request.
     */
    String bank_name = "";
    /**
     * Changed only at submit while the bank spinner is visible; otherwise the value from an
     * earlier submit (initially 0) is sent.
     */
    int bank_id = 0;
    /**
     * Replaced at submit with the ID that iconMap stores for the chosen payment-mode name.
     */
    int requesttype = 1;
    int selectedValue = 0;
    /**
     * Used both as the PDF picker request code and as the permission request code;
     * onRequestPermissionsResult matches the literal 632, so the two must stay equal.
     */
    int fileResultCode = 632;
    int fileResultCode_KK = 236;
    EditText remarks;
    RadioButton admin_rd;
    RadioButton parent_rd;

    Button btnSubmit;
    DatabaseHelper dh;
    String walletType;
    /**
     * The PDF picker's result, kept so loadSelectedProof can still read it after a storage
     * permission prompt returns.
     */
    Intent data1;
    String SelectedItem;
    ImageView receipt_img;
    Spinner sp_payment_mode;
    Spinner sp_bank;
    TextView txt_Bank_Label;
    TextView txt_proof;

    int amount_value;
    ArrayList<String> myStringArray;
    ArrayList<BankAccount> bank;
    /**
     * True while a mode that needs a bank is selected; the radio listeners fetch the bank list
     * again only when it is true.
     */
    boolean bank_selected = false;
    LinearLayout upload_layout;
    Cursor rdo = null;
    /**
     * "1" means Parent and "2" means Admin; the code is sent to the server and the name appears in
     * the confirmation text.
     */
    String requestPersonType = "1";
    String requestPersonName = "Parent";

    /**
     * Turns the PDF kept in data1 into the proof fields: resolves the URI to a path, reads and
     * Base64-encodes the file, then shows its display name in place of the image preview; any
     * failure shows a generic error message.
     */
    private void loadSelectedProof() {
        try {
            txt_proof.setVisibility(View.VISIBLE);
            receipt_img.setVisibility(View.GONE);
            // If resolving or encoding throws, proof_string keeps its earlier value because the
            // assignment never happens.
            proof_string = encodeFileToBase64(resolveFilePath(data1.getData(), this));
            proof_file_name = getFileDisplayName(data1.getData(), this);
            // The extension is fixed to pdf because the picker in onOperatorChosen only
            // offers application/pdf.
            proof_ext = "pdf";
            txt_proof.setText(proof_file_name);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
        }
    }

    /**
     * Sends the top-up through BillPaymentTask under the tag "TopupRequest", passing the form
     * values as strings; status "0" shows a success dialog whose OK resets the form, and any other
     * status shows the stored message as an error.
     */
    private void submitTopup(final Context context, int wallet_id) {

        if (isNetworkConnected(context)) {
            // The form values and the static proof fields are read when the request is built, so
            // they reflect the state at confirmation time. The wallet id is the walletMode passed
            // from onWalletSelected.
            new BillPaymentTask(this, new ComplaintListener() {
                @Override
                public void onResponse(String msg) {

                    // The shared ResponseHandler status decides the outcome; "0" is success, the
                    // same code fetchBankList checks.
                    if (ResponseHandler.getStatusCode().equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TopupRequest.this);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(ResponseHandler.getStatusMessage());
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Setting the adapter again moves the spinner back to its first
                                // entry, which fires onItemSelected with position 0 and hides the
                                // bank views and clears the proof once more.
                                sp_payment_mode.setAdapter(payment_mode_adp);
                                amount.setText("");
                                remarks.setText("");
                                txt_Bank_Label.setVisibility(View.VISIBLE);
                                sp_bank.setVisibility(View.GONE);
                                walletMode = 1;
                                // setChecked fires the parent listener at once when Admin was
                                // checked; bank_selected is still true at that moment, so a
                                // bank-list fetch for 2 also starts before the flag is cleared
                                // below.
                                parent_rd.setChecked(true);
                                amount.requestFocus();
                                bank_selected = false;
                                proof_file_name = "";
                                proof_string = "";
                                proof_ext = "";
                                upload_layout.setVisibility(View.GONE);
                                // The two-argument getDrawable with a theme needs API 21; older
                                // versions use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    receipt_img.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                else
                                    receipt_img.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));


                                dialog.dismiss();
                            }

                        });
                        builder.show();
                    } else {
                        BasePage.showMessage(TopupRequest.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                    }
                    // walletMode returns to the regular wallet after every reply, whether it
                    // succeeded or failed.
                    walletMode = 1;
                }
            }, "" + requesttype, amount.getText().toString(), "" + bank_id, remarks.getText().toString(), "" + wallet_id, requestPersonType, bank_name, proof_file_name, proof_ext, proof_string, "", "", "", "").send("TopupRequest");
        } else {
            // With no network, nothing is sent and the form keeps its values.
            BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Fetches the bank accounts for the given wallet id (callers pass 2 for Parent and 3 for
     * Admin): builds a GBL request, wraps it in a SOAP envelope, POSTs it, and fills bank and
     * sp_bank from the JSON inside the reply.
     */
    private void fetchBankList(final int walletid) {
        try {

            final String balreq = "MRRESP";
            showProgressDialog(this);
            String accountdetailreq = RequestBuilder.buildRequest("GBL", walletid);
            String http = "https://api.topup-service.example/mRechargeWSA/service.asmx";
            String requestString = accountdetailreq;
            final String soapAction = "GetBankList";

            final String TAG = "TopupRequest";
            final String REQUEST_TAG = "BankList_Req";
            final String requestBody = buildSoapEnvelope(requestString, soapAction);

            StringRequest strReq = new StringRequest(Request.Method.POST, http, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response.toString());

                    try {
                        // The reply is XML with JSON inside; taking from the first '{' to the last
                        // '}' inclusive turns <r>{"MRRESP":{...}}</r> into {"MRRESP":{...}}. With
                        // no brace, indexOf returns -1, substring throws, and the generic catch
                        // below shows the error.
                        String respstr = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        JSONObject obj = new JSONObject(respstr);
                        Log.d("jsonObject", "" + obj);
                        // parsing json object response
                        // response will be a json object
                        JSONObject objRespMrreq = obj.getJSONObject(balreq);

                        // STCODE holds the response code, 0 means success
                        ResponseHandler.setStatusCode(objRespMrreq.getString("STCODE"));
                        String responsecode = ResponseHandler.getStatusCode();
                        if (responsecode.equals("0")) {

                            // The list is replaced rather than only cleared, then filled from
                            // STMSG.
                            bank.clear();
                            bank = new ArrayList<>();
                            // STMSG is an array when there are several accounts, a single object
                            // when there is one, and any other value is kept as a status message.
                            Object check_object = objRespMrreq.get("STMSG");
                            if (check_object instanceof JSONArray) {

                                JSONArray details = objRespMrreq.getJSONArray("STMSG");

                                for (int z = 0; z < details.length(); z++) {
                                    JSONObject c = details.getJSONObject(z);
                                    BankAccount bankac = new BankAccount();

                                    bankac.setBankId(c.getString("BANKID"));
                                    bankac.setBankName(c.getString("BANKNAME"));
                                    bankac.setAccountNo(c.getString("ACNO"));
                                    bank.add(bankac);
                                }
                            } else if (check_object instanceof JSONObject) {
                                JSONObject details = objRespMrreq.getJSONObject("STMSG");
                                BankAccount bankac = new BankAccount();

                                bankac.setBankId(details.getString("BANKID"));
                                bankac.setBankName(details.getString("BANKNAME"));
                                bankac.setAccountNo(details.getString("ACNO"));
                                bank.add(bankac);

                            } else {
                                // In this case no account is added, so the spinner gets an empty
                                // list and the stored message is not shown.
                                ResponseHandler.setStatusMessage(objRespMrreq.getString("STMSG"));
                            }

                            if (bank != null) {
                                // Submit reads bank.get at the spinner's position and rejects
                                // position 0, so the entry at index 0 can never be submitted.
                                bank_list_adp = new BankListAdapter(TopupRequest.this, R.layout.listview_raw, bank);
                                sp_bank.setAdapter(bank_list_adp);
                            }
                            BasePage.closeProgressDialog();
                        } else {
                            ResponseHandler.setStatusMessage(objRespMrreq.getString("STMSG"));
                            BasePage.closeProgressDialog();
                            BasePage.showMessage(TopupRequest.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                        }
                    } catch (JSONException e) {
                        // JSON error
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        BasePage.showMessage(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        BasePage.closeProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showMessage(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Maps each Volley error type to a message prefixed with the TAG.
                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested before NetworkError or it would get the general network message.
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    if (error instanceof TimeoutError) {
                        BasePage.showMessage(TopupRequest.this,TAG+"  "+ getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof NoConnectionError) {
                        BasePage.showMessage(TopupRequest.this, TAG+"  "+getResources().getString(R.string.checkinternet), R.drawable.error);
                    } else if (error instanceof AuthFailureError) {
                        BasePage.showMessage(TopupRequest.this,TAG+"  "+ getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof ServerError) {
                        BasePage.showMessage(TopupRequest.this,TAG+"  "+ getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof NetworkError) {
                        BasePage.showMessage(TopupRequest.this,TAG+"  "+ getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else {
                        BasePage.showMessage(TopupRequest.this, TAG+"  "+getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    }
                }
            }) {

                @Override
                public byte[] getBody() {
                    // The envelope is encoded with the platform's default charset.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // application/soap+xml is the SOAP 1.2 content type.
                    return "application/soap+xml";
                }

            };
            // One retry; Volley raises the timeout by timeout times the multiplier, so with 1.0
            // the retry waits twice requestTimeoutMs, for example 30000 then 60000 ms.
            strReq.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 1, 1.0F));
            // This drops any earlier bank-list requests still pending under the same tag, so an
            // older reply from a quick recipient switch cannot overwrite the newer list.
            AppController.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
            AppController.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            // Errors while building or queueing the request are only logged here; the user sees no
            // message.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
    @Override
    public void resetForm() {

    }
    /**
     * Used when the local payment-mode table is empty: asks the server for modes keyed by ID and
     * NAME, then replaces myStringArray and the spinner adapter when the callback arrives.
     */
    void loadPaymentModes() {
        try {
            new PaymentModeRequest(this, new PaymentModeCallback() {
                @Override
                public void onPaymentModes(ArrayList<String> paymentModes) {
                    myStringArray = paymentModes;
                    payment_mode_adp = new StatusOptionAdapter(
                            TopupRequest.this, R.layout.listview_raw, R.id.desc,
                            myStringArray);
                    sp_payment_mode.setAdapter(payment_mode_adp);
                }
            }, "ID", "NAME", true).send("GetPaymentMode");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure a CrashHandler is installed as the default uncaught exception handler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }
    @Override
    public void onOperatorChosen(int index) {
        if(index == 0 ) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The picked PDF comes back in onActivityResult under fileResultCode.
                startActivityForResult(intent, fileResultCode);
            } catch (ActivityNotFoundException ex) {
                {
                    try {
                        ex.printStackTrace();
                        BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        Crashlytics.logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    Crashlytics.logException(e);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }else{
            try {
                // The picked image comes back in onActivityResult under
                // AppGlobals.IMAGE_REQUEST_CODE.
                ImagePicker.pickImage(this,AppGlobals.IMAGE_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onWalletSelected(int walletKey) {
        try {
            String bal = ResponseHandler.getBalance();
            if (walletMode == 2) {
                walletType = getResources().getString(R.string.dmr_bal);
                bal = bal.substring(bal.indexOf("|") + 1);
            } else {
                walletType = "Regular";
                if (bal.contains("|")) {
                    bal = bal.substring(0, bal.indexOf("|"));
                }
            }
            String msg = "Are you sure you want to send topup request? \n" + "Topup Amount : " + amount.getText().toString() + "\nWallet Type : " + walletType + "\nRequest To : "+requestPersonName+"\nCurrent Bal : " + bal;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.confirmation);
            builder.setTitle(R.string.app_name);
            builder.setMessage(msg);
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // Uses walletMode as it stands when Confirm is pressed.
                        submitTopup(TopupRequest.this, walletMode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through Confirm or Cancel.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode == fileResultCode && resultCode == RESULT_OK) {
            try {
                this.data1 = imageReturnedIntent;
                if (ContextCompat.checkSelfPermission(TopupRequest.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, fileResultCode);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, fileResultCode);
                    }
                } else {
                    loadSelectedProof();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
            }
        }

        if (requestCode == AppGlobals.IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            txt_proof.setVisibility(View.GONE);
            receipt_img.setVisibility(View.VISIBLE);
            // The bitmap is shown, then compressed as JPEG at quality 40 before Base64 encoding,
            // so the sent proof has fewer bytes than the original image.
            Bitmap bitmap = ImagePicker.getBitmapFromResult(this, requestCode,resultCode, imageReturnedIntent);
            receipt_img.setImageBitmap(bitmap);
            proof_string = encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG,40);
            proof_file_name = getFileDisplayName(imageReturnedIntent.getData(), this);
            proof_ext = "jpeg";
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it finishes this screen and opens HomePage
        // with CLEAR_TOP, so activities above an existing HomePage are removed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent i = new Intent(TopupRequest.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_request);
        // A CrashHandler is installed only when the current handler is not already one, so it is
        // not replaced again each time the screen is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuprequest) + "</font>"));
        walletMode = 1;
        dh = new DatabaseHelper(this);

        myStringArray = new ArrayList();
        bank = new ArrayList<>();
        sp_payment_mode = (Spinner) findViewById(R.id.paymentOption);
        sp_bank = (Spinner) findViewById(R.id.bankOption);

        amount = (EditText) findViewById(R.id.amount);
        remarks = (EditText) findViewById(R.id.remarks);
        btnSubmit = (Button) findViewById(R.id.buttonSubmit);
        txt_Bank_Label = (TextView) findViewById(R.id.txtbankOption);
        parent_rd = (RadioButton) findViewById(R.id.rd_parent);
        admin_rd = (RadioButton) findViewById(R.id.rd_admin);
        upload_layout = (LinearLayout) findViewById(R.id.upload_layout);
        receipt_img = (ImageView) findViewById(R.id.receipt_image);
        txt_proof = (TextView) findViewById(R.id.txt_proof1);

        // Each row's PaymentMode name is added to the list and its ID stored in iconMap under that
        // name, for the lookup at submit; if two rows share a name, both are listed but the later
        // row's ID is the one kept.
        rdo = dh.getTableData(DatabaseHelper.TABLE_PAYMENT_MODE);
        if (rdo != null && rdo.getCount() > 0) {
            BasePage.iconMap = new HashMap<>();
            rdo.moveToFirst();
            do {
                selectedValue = rdo.getInt(rdo.getColumnIndex("ID"));
                SelectedItem = rdo.getString(rdo.getColumnIndex("PaymentMode"));
                myStringArray.add(SelectedItem);
                iconMap.put(SelectedItem, selectedValue);
            } while (rdo.moveToNext());
        } else {
            // An empty or missing table sends a server request, and the spinner starts with the
            // empty list until the callback replaces it.
            loadPaymentModes();
        }
        if (rdo != null) {
            rdo.close();
        }

        payment_mode_adp = new StatusOptionAdapter(this, R.layout.listview_raw,
                R.id.desc, myStringArray);
        sp_payment_mode.setAdapter(payment_mode_adp);

        // Bank views stay hidden until a mode that needs a bank is selected.
        txt_Bank_Label.setVisibility(View.GONE);
        sp_bank.setVisibility(View.GONE);

        receipt_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these items must match the index check in onOperatorChosen.
                CharSequence[] items = {"PDF", "Image"};
                BasePage.showProofOptionsDialog(TopupRequest.this, items);
            }
        });

        txt_proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] items = {"PDF", "Image"};
                BasePage.showProofOptionsDialog(TopupRequest.this, items);
            }
        });

        sp_payment_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // payment modes after the first two need a bank and a proof
                if (position > 1) {
                    bank_selected = true;
                    txt_Bank_Label.setVisibility(View.VISIBLE);
                    sp_bank.setVisibility(View.VISIBLE);
                    upload_layout.setVisibility(View.VISIBLE);
                    fetchBankList(admin_rd.isChecked()?3:2);

                } else {
                    bank_selected = false;
                    txt_Bank_Label.setVisibility(View.GONE);
                    sp_bank.setVisibility(View.GONE);
                    upload_layout.setVisibility(View.GONE);
                    // Leaving a bank mode drops any proof already picked, so it is not sent with a
                    // mode that does not use it.
                    proof_file_name = "";
                    proof_string = "";
                    proof_ext = "";
                    bank.clear();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        admin_rd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Reacts only when Admin becomes checked; the matching uncheck of Parent does nothing.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPersonType = "2";
                    requestPersonName = "Admin";
                    if(bank_selected)
                        fetchBankList(3);
                }
            }
        });

        parent_rd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPersonType = "1";
                    requestPersonName = "Parent";
                    if(bank_selected)
                        fetchBankList(2);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Non-numeric, decimal or out-of-range text such as "12a", "10.5" or "99999999999"
                // becomes 0 and is then rejected by the amount check; an empty field keeps the
                // earlier value but is rejected before it is used.
                if(amount.getText().toString().length()!=0) {
                    try {
                        amount_value = Integer.parseInt(amount.getText().toString());
                    } catch (NumberFormatException e) {
                        amount_value = 0;
                    }
                }
                // The checks run in order (mode, amount present, amount above zero, remarks,
                // recipient, bank) and the first one that fails shows its message and ends the
                // click.
                if (sp_payment_mode.getSelectedItemPosition() > 0) {


                    if (amount.getText().toString().length() != 0) {

                        if (amount_value > 0) {

                            if (remarks.getText().toString().length() != 0) {

                                if (parent_rd.isChecked() || admin_rd.isChecked()) {
                                    if (sp_bank.getVisibility() == View.VISIBLE) {

                                        if (sp_bank.getSelectedItemPosition() > 0) {
                                            // The spinner position is used directly as the index
                                            // into bank.
                                            BankAccount bank_id_pos = bank.get(sp_bank.getSelectedItemPosition());
                                            bank_id = Integer.parseInt(bank_id_pos.getBankId());
                                            bank_name = bank_id_pos.getAccountNo();
                                        } else {
                                            BasePage.showMessage(TopupRequest.this, "Please Select Bank", R.drawable.error);
                                            sp_bank.requestFocus();
                                            return;
                                        }
                                    }
                                    String selectedItem = sp_payment_mode.getSelectedItem().toString();

                                    // Looks up the chosen mode's name in iconMap to get the
                                    // request type sent to the server.
                                    requesttype = iconMap.get(selectedItem);
                                    try {

                                        // Wallet type 2 lets the user pick between two wallets
                                        // through showWalletChooser; any other type sets
                                        // walletMode to 1 and goes straight to the confirmation.
                                        int walletType = ResponseHandler.getWalletType();
                                        if (walletType == 2) {
                                            final CharSequence[] items = {"Regular Wallet", "EPC Wallet"};
                                            showWalletChooser(TopupRequest.this, items);
                                        } else {
                                            walletMode = 1;
                                            onWalletSelected(walletMode);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    BasePage.showMessage(TopupRequest.this, "Please Select Request Person", R.drawable.error);
                                }
                            } else {

                                BasePage.showMessage(TopupRequest.this, "Please Enter Remarks", R.drawable.error);
                                remarks.requestFocus();
                            }
                        } else {
                            BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                            amount.requestFocus();
                        }
                    } else {
                        BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                        amount.requestFocus();
                    }
                } else {
                    BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.plsselectpaymethod), R.drawable.error);
                    sp_payment_mode.requestFocus();
                }
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Users at or above minRtLevel get the menu with recharge status; others get only
        // sign-out.
        if(AppGlobals.userLevel >= AppGlobals.minRtLevel)
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        else
            getMenuInflater().inflate(R.menu.menu_signout, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item returns true, including ones that match neither branch.
        int i = item.getItemId();

        if(i == R.id.action_recharge_status)
            showRechargeStatus(this);
        else if(i == R.id.action_signout)
            signOut(this);

        return true;
    }

    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog when the screen leaves the foreground, so it is not left
        // open over another screen.
        closeProgressDialog();
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 632 is fileResultCode, the code used when asking for storage permission after a PDF
            // was picked.
            case 632:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    try {
                        loadSelectedProof();
                    } catch (Exception e) {
                        BasePage.showMessage(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    // If permission is refused, the picked PDF is not loaded and the proof fields
                    // keep their earlier values.
                    BasePage.showMessage(TopupRequest.this, "Permission Compulsary", R.drawable.error);
                }
                break;
            default:
        }
    }
}
