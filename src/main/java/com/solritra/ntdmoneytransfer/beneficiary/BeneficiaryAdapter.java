/*
 * Backs a RecyclerView list of beneficiaries and runs each row's actions against a SOAP service.
 * Rows come from one list that can end with a footer sentinel. onBindViewHolder wires each row's
 * send, delete and verify buttons. The hosting Context must implement BeneficiaryListener, since
 * it receives send requests, delete results and reloaded lists. Verify inflates an OTP bottom
 * sheet, asks the server for an OTP, and lets the user submit or resend it. Delete asks for
 * confirmation, then posts a delete request. The OTP dialog's views live in shared fields that
 * each new verify click replaces.
 */
package com.solritra.ntdmoneytransfer.beneficiary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.solritra.ntdmoneytransfer.NTDBasePage;
import com.solritra.ntdmoneytransfer.R;
import com.solritra.ntdmoneytransfer.SenderPreferences;
import com.solritra.ntdmoneytransfer.listener.BeneficiaryListener;
import com.solritra.ntdmoneytransfer.model.Beneficiary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter positions map one-to-one onto the beneficiaries list, footer included, so getItemCount,
 * getItemViewType and the click handlers all index the same list.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate views, build dialogs, read SenderPreferences and show toasts, and cast to
     * BeneficiaryListener for callbacks, so it must be an Activity or other Context implementing
     * that interface.
     */
    private Context context;
    private ArrayList<Beneficiary> beneficiaries;
    private int selectedMode = 0;
    private String tag = BeneficiaryAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
     * must stay distinct.
     */
    private final int itemType = 1;
    private final int footerType = 2;
    /**
     * One sentinel instance is shared by every addFooter call; getItemViewType recognises it only
     * by the code set in the constructor.
     */
    private final Beneficiary footerItem = new Beneficiary();

    public BeneficiaryAdapter(Context ctx) {
        this.context = ctx;
        beneficiaries = new ArrayList<>();
        // Marks the sentinel so getItemViewType can tell it apart from real rows.
        footerItem.setCode("Footer");
    }

    /**
     * Kept in a field so the positive and negative button closures can hide the dialog they belong
     * to.
     */
    private AwesomeInfoDialog confirmDialog = null;
    /**
     * otpInput, otpView, resendOtpButton and otpDialog are written by showOtpDialog and the verify
     * click, then read by resendOtp's async response and the dialog buttons, so they always refer
     * to the most recently opened OTP dialog.
     */
    private EditText otpInput;
    private View otpView, parentView;
    private BottomDialog otpDialog;

    /**
     * Holds the views of one beneficiary row; footer rows use a plain holder instead, which is how
     * onBindViewHolder skips them.
     */
    private class BeneficiaryViewHolder extends RecyclerView.ViewHolder {
        TextView recipientName;
        TextView recipientAccount;
        Button sendButton;
        Button deleteButton;
        Button verifyButton;
        private View itemView;

        private BeneficiaryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sendButton = (Button) itemView.findViewById(R.id.sendButton);
            deleteButton = (Button) itemView.findViewById(R.id.deleteButton);
            verifyButton = (Button) itemView.findViewById(R.id.verifyButton);
            recipientName = (TextView) itemView.findViewById(R.id.recepient_name);
            recipientAccount = (TextView) itemView.findViewById(R.id.recepient_acno);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any item whose code equals "Footer" renders as a footer, whether or not it is the
        // sentinel instance; a null code throws here.
        if (beneficiaries.get(position).getCode().equals("Footer")) {
            return footerType;
        } else {
            return itemType;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentView = parent;
        if (viewType == footerType) {
            // The footer holder wraps an empty View, so the footer takes a slot in the list but
            // shows nothing and is never bound.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, parent, false);
        return new BeneficiaryViewHolder(v);

    }

    public void clear() {
        beneficiaries.clear();
        notifyDataSetChanged();
    }

    public void clearBeneficiaries() {
        clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        // Footer holders fail this check and are left untouched.
        if (holder1 instanceof BeneficiaryViewHolder) {
            BeneficiaryViewHolder holder = (BeneficiaryViewHolder) holder1;
            // The show animation reruns on every bind, including rebinds after
            // notifyDataSetChanged.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
            holder.itemView.startAnimation(animation);

            final Beneficiary beneficiary = beneficiaries.get(position);
            // The first line shows code and name joined by " - ", for example "B12 - Asha"; the
            // second shows bank and account number the same way.
            holder.recipientName.setText(beneficiary.getCode() + " - " + beneficiary.getName());
            holder.recipientAccount.setText(beneficiary.getBankName() + " - " + beneficiary.getAccountNo());

            // Each listener captures the position it was bound at, and confirmDelete,
            // showOtpDialog and the listener read the list by that index.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(position);
                }
            });

            // Delegates sending to the host Context, which receives only the position and looks
            // the beneficiary up itself.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BeneficiaryListener) context).onSendBeneficiary(position);
                }
            });

            // Order matters: showOtpDialog must run first so otpView, otpInput and resendOtpButton
            // exist before resendOtp's response writes to them, and before the builder below uses
            // otpView as its custom view.
            holder.verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOtpDialog(position);
                    resendOtp(beneficiary.getBeneficiaryId());
                    otpDialog = new BottomDialog.Builder(context)
                            .setTitle("Add Beneficiary OTP")
                            .setIcon(ApiConfig.getAppIcon())
                            .setCancelable(false)
                            .setCustomView(otpView)
                            .build();

                    otpDialog.show();
                }
            });

            // A status of 0 shows only the verify button. Any other value shows send and delete
            // and hides verify.
            if (beneficiary.getStatus() == 0) {
                holder.sendButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.verifyButton.setVisibility(View.VISIBLE);
            } else {
                holder.sendButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.verifyButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Asks the server to send a fresh OTP for beneficiaryId. On reply it fills otpInput with any
     * OTP the server returns, shows the server message as a toast, and disables the resend link
     * when STCODE is 0. Failures of any kind end in the generic error dialog.
     */
    private void resendOtp(String beneficiaryId) {
        try {
            BasePage basePage = new BasePage();
            SenderPreferences sp = new SenderPreferences(context);
            // The request carries the sender mobile read from SenderPreferences (empty string if
            // unset), the beneficiary id and an empty fourth argument.
            String request = RequestBuilder.buildRequest("NROTP", sp.readString(SenderPreferences.senderMobKey, ""), beneficiaryId, "");
            String envelope = basePage.buildSoapEnvelope(request, "NTD_ResendROTP");

            // Every call in this adapter posts a SOAP envelope with content type
            // application/soap+xml to DMRService.asmx under the configured base URL, tagged with
            // the SOAP action name.
            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(envelope.getBytes())
                    .setTag((Object) "NTD_ResendROTP")
                    .setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {

                    Log.d(tag, response);
                    // An empty body is ignored entirely, so no message or error is shown and any
                    // progress dialog stays open.
                    if (!response.isEmpty()) {

                        try {
                            BasePage.dismissProgressDialog();
                            // The JSON payload sits inside the SOAP markup, so it is cut from the
                            // first '{' to the last '}'; for "<r>{"MRRESP":{"STCODE":0}}</r>" this
                            // yields {"MRRESP":{"STCODE":0}}. A body with no braces makes
                            // substring throw, which the catch turns into the generic error.
                            String op = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jObject = new JSONObject(op);
                            Log.d(tag, "" + jObject);

                            JSONObject secObj = jObject.getJSONObject("MRRESP");
                            // A zero STCODE means the OTP went out, so the resend link is disabled
                            // for the rest of this dialog's life.
                            if (secObj.getInt("STCODE") == 0) {
                                resendOtpButton.setEnabled(false);
                            }

                            // When the reply has no OTP field the input is cleared rather than
                            // left with old text.
                            otpInput.setText(secObj.has("OTP") ? secObj.getString("OTP") : "");
                            Toast.makeText(context, secObj.getString("STMSG"), Toast.LENGTH_LONG).show();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Also covers a missing MRRESP, STCODE or STMSG key, since the
                            // JSONObject getters throw on absent keys.
                            new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));
                        }
                    }

                }

                @Override
                public void onError(ANError anError) {
                    // Code and body are logged only when the error carries a nonzero code; the
                    // detail is logged in every case.
                    if (anError.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                        Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                    }
                    Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());

                    // Dismisses the progress dialog that the resend link shows before calling this
                    // method.
                    BasePage.dismissProgressDialog();
                    new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));
        }

    }

    /**
     * Resend link inside the OTP layout; set by showOtpDialog and disabled by resendOtp after a
     * successful send.
     */
    private TextView resendOtpButton;

    /**
     * Inflates the OTP layout into otpView and wires its cancel, submit and resend controls for
     * the beneficiary at position. It does not show anything; the verify click builds and shows
     * the bottom dialog around otpView. The beneficiary id is captured once here, so later submits
     * and resends all target that beneficiary.
     */
    private void showOtpDialog(final int position) {
        try {
            final Beneficiary beneficiary = beneficiaries.get(position);
            final String beneficiaryId = beneficiary.getBeneficiaryId();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root because BottomDialog attaches the view itself as its
            // custom view.
            otpView = inflater.inflate(R.layout.ntd_otp_custom_layout, null);

            Button cancel = (Button) otpView.findViewById(R.id.bottomDialog_cancel);
            Button submit = (Button) otpView.findViewById(R.id.bottomDialog_submit);
            otpInput = (EditText) otpView.findViewById(R.id.benOTP);
            resendOtpButton = (TextView) otpView.findViewById(R.id.resendOTPTxt);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the input before dismissing leaves no stale OTP if the same views
                    // are read again.
                    otpInput.setText("");
                    otpDialog.dismiss();
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BasePage basePage = new BasePage();
                    SenderPreferences sp = new SenderPreferences(context);
                    // Only an empty string is rejected; whitespace or a wrong OTP goes to the
                    // server, which reports the error through STMSG.
                    String benOtp = otpInput.getText().toString();

                    if (!benOtp.isEmpty() && !benOtp.equals("")) {
                        BasePage.showProgressDialog(context);
                        // Sends sender mobile, beneficiary id and the typed OTP under the NSABOTP
                        // request type.
                        String requestString = RequestBuilder.buildRequest("NSABOTP", sp.readString(SenderPreferences.senderMobKey, ""), beneficiaryId, benOtp);
                        String envelope = basePage.buildSoapEnvelope(requestString, "NTD_SubmitABOTP");
                        AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(envelope.getBytes())
                                .setTag((Object) "NTD_SubmitABOTP")
                                .setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {

                                Log.d(tag, response);
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.dismissProgressDialog();
                                        String op = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jObject = new JSONObject(op);
                                        Log.d(tag, "" + jObject);

                                        JSONObject secObj = jObject.getJSONObject("MRRESP");
                                        int stCode = secObj.getInt("STCODE");
                                        // On success the reply carries the refreshed beneficiary
                                        // list in STMSG, either as an array of records or, for a
                                        // single record, as one object.
                                        if (stCode == 0) {
                                            ArrayList<Beneficiary> tempBeneficiaries = new ArrayList<>();
                                            Object aObj = secObj.get("STMSG");
                                            if (aObj instanceof JSONArray) {
                                                JSONArray msgArray = secObj.getJSONArray("STMSG");
                                                for (int i = 0; i < msgArray.length(); i++) {
                                                    JSONObject obj = msgArray.getJSONObject(i);
                                                    // Maps the short server keys onto a Beneficiary: RNO
                                                    // to the id, RID to the code, RNM to the name, RMNO
                                                    // to the mobile, RBNM to the bank, RIFSC to the
                                                    // IFSC, RACNO to the account number and ASTATUS to
                                                    // the status that decides which buttons show.
                                                    Beneficiary beneficiary = new Beneficiary();
                                                    beneficiary.setBeneficiaryId(obj.getString("RNO"));
                                                    beneficiary.setCode(obj.getString("RID"));
                                                    beneficiary.setName(obj.getString("RNM"));
                                                    beneficiary.setMobile(obj.getString("RMNO"));
                                                    beneficiary.setBankName(obj.getString("RBNM"));
                                                    beneficiary.setIfsc(obj.getString("RIFSC"));
                                                    beneficiary.setAccountNumber(obj.getString("RACNO"));
                                                    beneficiary.setStatus(obj.getInt("ASTATUS"));
                                                    tempBeneficiaries.add(beneficiary);
                                                }
                                            } else if (aObj instanceof JSONObject) {
                                                JSONObject obj = secObj.getJSONObject("STMSG");
                                                Beneficiary beneficiary = new Beneficiary();
                                                beneficiary.setBeneficiaryId(obj.getString("RNO"));
                                                beneficiary.setCode(obj.getString("RID"));
                                                beneficiary.setName(obj.getString("RNM"));
                                                beneficiary.setMobile(obj.getString("RMNO"));
                                                beneficiary.setBankName(obj.getString("RBNM"));
                                                beneficiary.setIfsc(obj.getString("RIFSC"));
                                                beneficiary.setAccountNumber(obj.getString("RACNO"));
                                                beneficiary.setStatus(obj.getInt("ASTATUS"));
                                                tempBeneficiaries.add(beneficiary);
                                            }

                                            // The dialog is closed only on success, so after a
                                            // server error the user can correct the OTP and submit
                                            // again.
                                            otpInput.setText("");
                                            otpDialog.dismiss();
                                            ((BeneficiaryListener) context).onBeneficiariesLoaded(tempBeneficiaries);
                                        } else {
                                            // On a nonzero STCODE, STMSG holds the message text
                                            // and is shown as is; the dialog stays open.
                                            new NTDBasePage().showErrorDialog(context, secObj.getString("STMSG"));
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                    Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                                }
                                Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());

                                // Dismisses the progress dialog shown before this request was
                                // posted.
                                BasePage.dismissProgressDialog();
                                new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));
                            }
                        });
                    } else {
                        // Reached only when the input is empty; no request is sent.
                        new NTDBasePage().showErrorDialog(context, "Kindly Enter OTP");
                    }
                }
            });

            // Shows the progress dialog first, because resendOtp dismisses it when the reply or
            // error arrives.
            resendOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BasePage.showProgressDialog(context);
                    resendOtp(beneficiaryId);
                }
            });
        } catch (Exception ex) {
            // Covers a position no longer in the list and views missing from the inflated layout.
            ex.printStackTrace();
            new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));
        }
    }

    /**
     * Asks the user to confirm deleting the beneficiary at position, then posts the delete
     * request. The host learns the outcome through onDeleteResult, which either passes an OTP
     * requirement or the remaining beneficiaries. Nothing is removed from this adapter's list
     * here.
     */
    private void confirmDelete(final int position) {

        try {

            // Read when the dialog is built, so the confirmation text and the id sent stay fixed
            // even if the list changes while the dialog is open.
            final Beneficiary beneficiary = beneficiaries.get(position);
            final String beneficiaryId = beneficiary.getBeneficiaryId();

            confirmDialog = new AwesomeInfoDialog(context)
                    .setTitle(ApiConfig.getAppName())
                    .setMessage("Are you sure you want to delete " + beneficiary.getCode() + "?")
                    .setColoredCircle(R.color.dialogInfoBackgroundColor)
                    .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    .setCancelable(true)
                    .setPositiveButtonText(context.getString(R.string.dialog_yes_button))
                    .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    .setPositiveButtonTextColor(R.color.white)
                    .setNegativeButtonText(context.getString(R.string.dialog_no_button))
                    .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    .setNegativeButtonTextColor(R.color.white)
                    .setPositiveButtonClick(new Closure() {
                        @Override
                        public void exec() {
                            // Hidden before the request starts so the progress dialog is not
                            // stacked under the confirmation.
                            if (confirmDialog != null) {
                                confirmDialog.hide();
                            }

                            try {
                                // Without a connection the error dialog is shown and no progress
                                // dialog is opened.
                                if (BasePage.isNetworkConnected(context)) {
                                    BasePage.showProgressDialog(context);
                                    final SenderPreferences sp = new SenderPreferences(context);
                                    // Uses buildSecureRequest with only the sender mobile and
                                    // beneficiary id, unlike the OTP requests.
                                    final String requestString = RequestBuilder.buildSecureRequest("NDB", sp.readString(SenderPreferences.senderMobKey, ""), beneficiaryId);


                                    BasePage basePage = new BasePage();
                                    String envelope = basePage.buildSoapEnvelope(requestString, "NTD_DeleteBeneficiary");


                                    AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(envelope.getBytes())
                                            .setTag((Object) "NTD_DeleteBeneficiary")
                                            .setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                                                @Override
                                                public void onResponse(String response) {

                                                    Log.d(tag, response);
                                                    if (!response.isEmpty()) {
                                                        try {
                                                            BasePage.dismissProgressDialog();
                                                            String op = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                                            JSONObject jObject = new JSONObject(op);
                                                            Log.d(tag, "" + jObject);

                                                            JSONObject secObj = jObject.getJSONObject("MRRESP");
                                                            int stCode = secObj.getInt("STCODE");
                                                            // OTPREQ is read before STCODE is checked, so a
                                                            // reply without it lands in the catch and shows the
                                                            // generic error even when STCODE is nonzero.
                                                            int otpReqType = secObj.getInt("OTPREQ");

                                                            ArrayList<Beneficiary> tempBeneficiaries = new ArrayList<>();

                                                            if (stCode == 0) {

                                                                // OTPREQ 1 hands the host the OTP (or an empty
                                                                // string) and an empty list so it can run its own
                                                                // confirmation step.
                                                                if (otpReqType == 1) {
                                                                    ((BeneficiaryListener) context).onDeleteResult(beneficiaryId, otpReqType, secObj.has("OTP") ? secObj.getString("OTP") : "", tempBeneficiaries);
                                                                } else {

                                                                    Object aObj = secObj.get("STMSG");
                                                                    if (aObj instanceof JSONArray) {
                                                                        JSONArray msgArray = secObj.getJSONArray("STMSG");
                                                                        for (int i = 0; i < msgArray.length(); i++) {
                                                                            JSONObject obj = msgArray.getJSONObject(i);
                                                                            Beneficiary beneficiary = new Beneficiary();
                                                                            beneficiary.setBeneficiaryId(obj.getString("RNO"));
                                                                            beneficiary.setCode(obj.getString("RID"));
                                                                            beneficiary.setName(obj.getString("RNM"));
                                                                            beneficiary.setMobile(obj.getString("RMNO"));
                                                                            beneficiary.setBankName(obj.getString("RBNM"));
                                                                            beneficiary.setIfsc(obj.getString("RIFSC"));
                                                                            beneficiary.setAccountNumber(obj.getString("RACNO"));
                                                                            beneficiary.setStatus(obj.getInt("ASTATUS"));
                                                                            tempBeneficiaries.add(beneficiary);
                                                                        }
                                                                    } else if (aObj instanceof JSONObject) {
                                                                        JSONObject obj = secObj.getJSONObject("STMSG");

                                                                        // A single STMSG object counts as a beneficiary only
                                                                        // when it has RNO; otherwise it is passed on as an
                                                                        // empty list, for example when the last beneficiary
                                                                        // was removed.
                                                                        if (obj.has("RNO")) {

                                                                            Beneficiary beneficiary = new Beneficiary();
                                                                            beneficiary.setBeneficiaryId(obj.getString("RNO"));
                                                                            beneficiary.setCode(obj.getString("RID"));
                                                                            beneficiary.setName(obj.getString("RNM"));
                                                                            beneficiary.setMobile(obj.getString("RMNO"));
                                                                            beneficiary.setBankName(obj.getString("RBNM"));
                                                                            beneficiary.setIfsc(obj.getString("RIFSC"));
                                                                            beneficiary.setAccountNumber(obj.getString("RACNO"));
                                                                            beneficiary.setStatus(obj.getInt("ASTATUS"));
                                                                            tempBeneficiaries.add(beneficiary);
                                                                        }
                                                                    }

                                                                    ((BeneficiaryListener) context).onDeleteResult(beneficiaryId, otpReqType, secObj.has("OTP") ? secObj.getString("OTP") : "", tempBeneficiaries);

                                                                }


                                                            } else {
                                                                // Dismissing again here is harmless and keeps the
                                                                // error path closed even if the earlier dismiss
                                                                // changes.
                                                                BasePage.dismissProgressDialog();
                                                                new NTDBasePage().showErrorDialog(context, secObj.getString("STMSG"));
                                                            }

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            BasePage.dismissProgressDialog();
                                                            new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));
                                                        }
                                                    }


                                                }

                                                @Override
                                                public void onError(ANError anError) {
                                                    if (anError.getErrorCode() != 0) {
                                                        Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                                        Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                                                    }
                                                    Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());

                                                    BasePage.dismissProgressDialog();
                                                    new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.common_error));

                                                }
                                            });


                                } else {
                                    // No progress dialog was shown in this branch, so none is
                                    // dismissed.
                                    new NTDBasePage().showErrorDialog(context, context.getResources().getString(R.string.checkinternet));
                                }
                            } catch (Exception e) {
                                // Exceptions thrown while building or posting the request only
                                // close the progress dialog; no message is shown.
                                BasePage.dismissProgressDialog();
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButtonClick(new Closure() {
                        @Override
                        public void exec() {
                            // Hides without any request, leaving the list unchanged.
                            confirmDialog.hide();
                        }
                    });

            confirmDialog.show();

        } catch (Exception e) {
            // Failures while building the dialog, such as an out-of-range position, are only
            // logged.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the footer too, whenever addFooter has added it.
        return beneficiaries.size();
    }

    /**
     * Appends to the current rows without replacing them, so callers wanting a fresh list call
     * clear first; new rows land after any footer already present.
     */
    public void addBeneficiaries(ArrayList<Beneficiary> tempBeneficiaries) {
        beneficiaries.addAll(tempBeneficiaries);
        notifyDataSetChanged();
    }

    /**
     * Appends the shared sentinel and reports its index; with 5 rows the footer goes to index 5
     * and the count becomes 6.
     */
    public void addFooter() {
        beneficiaries.add(footerItem);
        notifyItemInserted(beneficiaries.size() - 1);
    }

    /**
     * Assumes the footer is the last item and the list is not empty; an empty list throws
     * IndexOutOfBoundsException. After removal the size equals the removed index, so with 6 items
     * index 5 is removed and notifyItemRemoved(5) is sent.
     */
    public void removeFooter() {
        this.beneficiaries.remove(beneficiaries.size() - 1);
        notifyItemRemoved(beneficiaries.size());
    }

    /**
     * Stores the mode and calls notifyDataSetChanged so every visible row is rebound.
     */
    public void setViewMode(int viewMode) {
        selectedMode = viewMode;
        notifyDataSetChanged();
    }

}
