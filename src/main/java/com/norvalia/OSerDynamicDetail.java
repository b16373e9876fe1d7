/*
 * Builds a bill-payment form at run time from a field list fetched from a SOAP service, then
 * verifies or submits what the user enters. onCreate posts a field-list request, and its reply
 * fills fields and builds the views. Each master or choice field gets a labelled Spinner, filled
 * by its own master-list request, and every other field gets a length-limited EditText; an
 * optional SMS PIN box, a Verify button and a Submit button follow, and location updates start
 * only after that. Both buttons read the views back through tags built from field ids, join them
 * into an id|value$ string and send it with the latest fix held in the static Mylat, Mylong and
 * MyAcc. Status codes and messages pass through the static ResponseHandler, where "0" counts as
 * success.
 */
package com.norvalia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.akhgupta.easylocation.EasyLocationAppCompatActivity;
import com.akhgupta.easylocation.EasyLocationRequest;
import com.akhgupta.easylocation.EasyLocationRequestBuilder;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceField;
import com.norvalia.request.BillPaymentTask;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the location-aware activity, so onLocationReceived and the provider and permission
 * callbacks below are driven by requestLocationUpdates, which is called only once the form has
 * been built from the field-list reply.
 */
public class OSerDynamicDetail extends EasyLocationAppCompatActivity {

    /**
     * Receives the generated form in a single addView call, made when the field-list reply
     * succeeds; until then it stays empty.
     */
    FrameLayout container;
    /**
     * Field descriptions parsed from the field-list reply, in server order. Both click handlers
     * walk this list by index and rebuild each view's tag from it, so it must stay in step with
     * the views added in the build loop.
     */
    ArrayList<ServiceField> fields;
    /**
     * Holds the raw STMSG value of the latest parsed reply, either a JSONArray or a JSONObject.
     * The field-list handler and every master-list handler overwrite it, and each reads it right
     * after setting it, to choose between array and single-object parsing.
     */
    public Object response;
    /**
     * Scratch holders reused by every request builder on this screen. The field-list and verify
     * requests read soapBody through getBody, not through a captured copy, so each sends whichever
     * envelope was last assigned when Volley asks for the body.
     */
    String request, soapBody;
    OptionList optionList;
    BasePage basePage;
    /**
     * Read from the launching Intent's ServiceId extra, then sent with the field-list, verify and
     * payment requests.
     */
    String serviceId;
    /**
     * Set from the ISVBE flag of the field-list reply. When true, a Verify button is added above
     * Submit and Submit is made 40dp tall instead of 51dp.
     */
    private boolean showVerify = false;
    /**
     * Latest latitude as text, empty until the first fix. The three location strings are static,
     * so they are shared by all instances of this activity, and both buttons send them exactly as
     * they stand.
     */
    static String Mylat = "";
    static String Mylong = "";
    static String MyAcc = "";
    /**
     * Location settings built once the form is ready; the same object is passed again when the
     * provider is switched off.
     */
    private EasyLocationRequest locationHelper;

    /**
     * Converts density-independent pixels to pixels with the display's density and truncates the
     * result toward zero. Example: 51dp at density 2.0 gives 102px, 40dp at density 1.5 gives
     * 60px, and 0dp gives 0.
     */
    public static int dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Stores each fix as text through string concatenation, so a latitude of 12.5 becomes "12.5".
     * Each fix overwrites the previous one, so the buttons send whichever arrived last.
     */
    @Override
    public void onLocationReceived(Location location) {

        Mylat = "" + location.getLatitude();
        Mylong = "" + location.getLongitude();
        MyAcc = "" + location.getAccuracy();


    }

    /**
     * Only informs the user; the stored location strings are left unchanged.
     */
    @Override
    public void onLocationProviderEnabled() {
        Toast.makeText(this, "Provider Enabled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationProviderDisabled() {
        Toast.makeText(this, "Provider Disabled", Toast.LENGTH_LONG).show();
        // Passes the same helper back to requestLocationUpdates(), as is done at the end of form setup, after the
        // provider is switched off.
        requestLocationUpdates(locationHelper);
    }

    @Override
    public void onLocationPermissionGranted() {
        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onLocationPermissionDenied() {
        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds full-width layout params, taking the height in dp. A non-zero value goes through
     * dpToPx, so createParams(60) gives a fixed 60dp height (120px at density 2.0); 0 selects
     * WRAP_CONTENT instead.
     */
    public LinearLayout.LayoutParams createParams(int pxHeight) {
        LinearLayout.LayoutParams params;

        if (pxHeight != 0) {
            //Converting Dp to Px
            int pxToHeight = pxHeight;
            pxHeight = dpToPx(pxToHeight, this);

            //Setting layout height in px
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pxHeight);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        return params;

    }

    /**
     * Sets up the action bar, shows the progress dialog and posts the field-list request.
     * Everything else on the screen, location updates included, is created inside that request's
     * success handler, so when that request fails the container stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oser_detail_layout);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable((new ColorDrawable(getResources().getColor(R.color.statusBarColor))));

        Intent i = getIntent();
        serviceId = i.getStringExtra("ServiceId");
        String serviceName = i.getStringExtra("ServiceName");
        // ServiceName is wrapped in a font tag, so Html.fromHtml renders the title text in white
        // over the statusBarColor background.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + serviceName + "</font>"));

        container = (FrameLayout) findViewById(R.id.detail_container);
        optionList = new OptionList();
        basePage = new BasePage();
        // This dialog is dismissed on the success path once the form is placed, or in either
        // failure path of the field-list request.
        BasePage.showProgressDialog(this);
        try {

            String URL = ApiConfig.getBaseUrl() + "service.asmx";

            // UBGFL and the service id go to RequestBuilder, and the result is wrapped in a SOAP
            // envelope for the UB_GetFieldList operation.
            request = RequestBuilder.buildRequest("UBGFL", serviceId);

            soapBody = basePage.buildSoapEnvelope(request, "UB_GetFieldList");
            // POSTs the envelope to service.asmx under the tag ServiceField_Req. The anonymous
            // subclass at the end supplies the body and the SOAP content type.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            android.util.Log.d("581", response);
                            // Once a reply has arrived, cancels any other request still queued
                            // under the field-list tag.
                            AppController.getInstance().getRequestQueue().cancelAll("ServiceField_Req");
                            try {

                                // The reply is SOAP text with JSON inside, so the span from the
                                // first { to the last } is cut out. Example:
                                // <x>{"MRRESP":{...}}</x> yields {"MRRESP":{...}}. With no brace,
                                // indexOf returns -1, substring throws, and the generic catch at
                                // the end reports it.
                                int startindex = response.indexOf("{");
                                int lastindex = response.lastIndexOf("}");
                                response = response.substring(startindex, lastindex + 1);

                                JSONObject jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("MRRESP");
                                // The code is stored in the shared ResponseHandler. "0" builds the
                                // form; any other value shows STMSG as an error and builds
                                // nothing.
                                ResponseHandler.setStatusCode(jsonObject.getString("STCODE"));
                                if (ResponseHandler.getStatusCode().equals("0")) {

                                    fields = new ArrayList<ServiceField>();
                                    // STMSG may be a JSONArray of field objects or a single
                                    // JSONObject, and both branches read the same keys. ISMND
                                    // equal to 1 marks a field mandatory; any other number leaves
                                    // it optional. A missing key makes getString or getInt throw
                                    // JSONException and aborts the build.
                                    OSerDynamicDetail.this.response = jsonObject.get("STMSG");
                                    if (OSerDynamicDetail.this.response instanceof JSONArray) {

                                        JSONArray jsonArray = jsonObject.getJSONArray("STMSG");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject jo = jsonArray.getJSONObject(j);
                                            ServiceField field = new ServiceField();
                                            field.setFieldId(jo.getString("FLDID"));
                                            field.setFieldName(jo.getString("FLDNAME"));
                                            field.setFieldType(jo.getString("FLDTYPE"));
                                            field.setMaxLength(jo.getInt("MAXLEN"));
                                            field.setPrefixFlag(jo.getInt("ISPF"));
                                            field.setAffixFlag(jo.getInt("ISAF"));
                                            if (jo.getInt("ISMND") == 1) {
                                                field.setMandatory(true);
                                            } else {
                                                field.setMandatory(false);
                                            }
                                            fields.add(field);
                                        }
                                    } else {

                                        JSONObject jo = jsonObject.getJSONObject("STMSG");
                                        ServiceField field = new ServiceField();
                                        field.setFieldId(jo.getString("FLDID"));
                                        field.setFieldName(jo.getString("FLDNAME"));
                                        field.setFieldType(jo.getString("FLDTYPE"));
                                        field.setMaxLength(jo.getInt("MAXLEN"));
                                        field.setPrefixFlag(jo.getInt("ISPF"));
                                        field.setAffixFlag(jo.getInt("ISAF"));
                                        if (jo.getInt("ISMND") == 1) {
                                            field.setMandatory(true);
                                        } else {
                                            field.setMandatory(false);
                                        }
                                        fields.add(field);
                                    }
                                    // The activity's horizontal margin, in pixels, is used as
                                    // padding on all four sides of the vertical form.
                                    int margin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

                                    // ISVBE must be present; getInt throws JSONException when it
                                    // is missing, which aborts the whole form build before any
                                    // view is placed.
                                    showVerify = jsonObject.getInt("ISVBE") == 1;
                                    LinearLayout linearLayout = new LinearLayout(OSerDynamicDetail.this);
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    // Builds views in list order. Master and choice fields,
                                    // matched in any letter case, get a label and a Spinner tagged
                                    // "spinner"+id; every other type gets an EditText tagged
                                    // "txtField"+id. Both click handlers and the reset after
                                    // payment rebuild these tags, so the type tests here and there
                                    // must agree.
                                    for (int i = 0; i < fields.size(); i++) {
                                        if (fields.get(i).getFieldType().equalsIgnoreCase("master") || fields.get(i).getFieldType().equalsIgnoreCase("choice")) {

                                            TextView textView = new TextView(OSerDynamicDetail.this);
                                            textView.setText(fields.get(i).getFieldName());

                                            LinearLayout.LayoutParams layoutParams = createParams(0);

                                            textView.setLayoutParams(layoutParams);
                                            linearLayout.setPadding(margin, margin, margin, margin);
                                            linearLayout.addView(textView, layoutParams);

                                            // The tag lets the click handlers find this spinner
                                            // again under detail_container without keeping a
                                            // reference.
                                            Spinner spinner = new Spinner(OSerDynamicDetail.this);
                                            spinner.setTag("spinner" + fields.get(i).getFieldId());
                                            // Each spinner starts with a placeholder at position 0
                                            // whose value is empty; the mandatory check later
                                            // treats position 0 as nothing chosen.
                                            Option op = new Option();
                                            op.setLabel("--- Select ---");
                                            op.setValue("");
                                            // A new list for each spinner, captured by that
                                            // spinner's master-list handler. The adapter keeps a
                                            // reference to the same ArrayList and reads row labels
                                            // from it.
                                            final OptionList optionList = new OptionList();
                                            optionList.add(0, op);
                                            // OptionAdapter passes no items to ArrayAdapter, so
                                            // the adapter's count starts at zero and the spinner
                                            // shows no rows until addAll runs in the master-list
                                            // reply.
                                            final OptionAdapter adapter = new OptionAdapter(OSerDynamicDetail.this, R.layout.listview_raw, optionList.getAll());
                                            spinner.setAdapter(adapter);

                                            // getDrawable with a theme argument exists from API
                                            // 21; older versions use the one-argument call.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                spinner.setBackground(getResources().getDrawable(R.drawable.rounded_editbox, null));
                                            } else {
                                                spinner.setBackground(getResources().getDrawable(R.drawable.rounded_editbox));
                                            }


                                            // Spinners get a fixed 60dp height, while the label
                                            // above them wraps its content.
                                            layoutParams = createParams(60);

                                            spinner.setLayoutParams(layoutParams);
                                            linearLayout.setPadding(margin, margin, margin, margin);
                                            linearLayout.addView(spinner, layoutParams);
                                            // One master-list request is sent per choice field,
                                            // carrying that field's id and its own tag
                                            // "master_Req"+id. Replies can arrive in any order,
                                            // and each fills only its own spinner's list.
                                            try {
                                                request = RequestBuilder.buildMasterListRequest(fields.get(i).getFieldId());
                                                // masterBody and masterTag are final locals, so each
                                                // request's getBody and reply handler keep their own
                                                // field's values while the loop and the shared
                                                // request field move on.
                                                final String masterBody = basePage.buildSoapEnvelope(request, "UB_GetMasterList");
                                                final String masterTag = "master_Req" + fields.get(i).getFieldId();
                                                String masterUrl = ApiConfig.getBaseUrl() + "service.asmx";
                                                StringRequest masterRequest = new StringRequest(Request.Method.POST, masterUrl,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                android.util.Log.d("581", response);
                                                                AppController.getInstance().getRequestQueue().cancelAll(masterTag);

                                                                // A null or empty reply is ignored and leaves that
                                                                // spinner with no rows.
                                                                if ((response != null) && !(response.isEmpty())) {
                                                                    try {
                                                                        int startindex = response.indexOf("{");
                                                                        int lastindex = response.lastIndexOf("}");
                                                                        response = response.substring(startindex, lastindex + 1);

                                                                        JSONObject jsonObject = new JSONObject(response);
                                                                        Log.d("jsonObject",""+jsonObject);
                                                                        jsonObject = jsonObject.getJSONObject("MRRESP");
                                                                        ResponseHandler.setStatusCode(jsonObject.getString("STCODE"));

                                                                        if (ResponseHandler.getStatusCode().equals("0")) {

                                                                            OSerDynamicDetail.this.response = jsonObject.get("STMSG");
                                                                            if (OSerDynamicDetail.this.response instanceof JSONArray) {

                                                                                JSONArray jsonArray = jsonObject.getJSONArray("STMSG");
                                                                                // m starts at 1, so each item goes in after the
                                                                                // placeholder. Example: two entries land at
                                                                                // positions 1 and 2, giving [--- Select ---, first,
                                                                                // second]. DF becomes the shown label and VF the
                                                                                // value sent with the form.
                                                                                for (int m = 1; m <= jsonArray.length(); m++) {
                                                                                    JSONObject jo1 = jsonArray.getJSONObject(m - 1);
                                                                                    Option op = new Option();
                                                                                    op.setLabel(jo1.getString("DF"));
                                                                                    op.setValue(jo1.getString("VF"));
                                                                                    optionList.add(m, op);
                                                                                }
                                                                            } else if (OSerDynamicDetail.this.response instanceof JSONObject) {
                                                                                JSONObject jo1 = jsonObject.getJSONObject("STMSG");
                                                                                Option op = new Option();
                                                                                op.setLabel(jo1.getString("DF"));
                                                                                op.setValue(jo1.getString("VF"));
                                                                                optionList.add(1, op);
                                                                            }

                                                                            // Copies the whole list, placeholder included, into
                                                                            // the adapter's own storage, so its count now
                                                                            // matches the shared list that bindView indexes by
                                                                            // position.
                                                                            adapter.addAll(optionList.getAll());
                                                                            adapter.notifyDataSetChanged();
                                                                        } else {
                                                                            // A non-zero status shows STMSG in an error dialog,
                                                                            // and the spinner keeps no rows.
                                                                            ResponseHandler.setStatusMessage(jsonObject.getString("STMSG"));
                                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        // Parse failures go to the stack trace and
                                                                        // Crashlytics and are reported with the 581 prefix.
                                                                        ex.printStackTrace();
                                                                        Crashlytics.logException(ex);
                                                                        BasePage.dismissProgressDialog();
                                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, "581" + "  " + getResources().getString(R.string.error_occured), R.drawable.error);
                                                                    }
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // A network failure of a master-list request is
                                                                // reported through buildErrorMessage with the same
                                                                // 581 code as the field-list request.
                                                                VolleyLog.d("581", "Error: " + error.getMessage());
                                                                Crashlytics.logException(error);
                                                                BasePage.dismissProgressDialog();
                                                                BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.buildErrorMessage(OSerDynamicDetail.this, "581", error), R.drawable.error);
                                                            }
                                                        }

                                                ) {
                                                    // StringRequest builds its body from form
                                                    // parameters; these overrides send the SOAP envelope
                                                    // instead, encoded in the platform default charset,
                                                    // as application/soap+xml.
                                                    @Override
                                                    public byte[] getBody() {
                                                        return masterBody.getBytes();
                                                    }

                                                    @Override
                                                    public String getBodyContentType() {
                                                        return "application/soap+xml";
                                                    }
                                                };
                                                // Volley's DefaultRetryPolicy with one retry and a
                                                // multiplier of 1.0 keeps the same timeout for the
                                                // retry, so each request gets at most two attempts.
                                                masterRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeoutMs, 1, 1.0f));
                                                AppController.getInstance().addToRequestQueue(masterRequest, masterTag);
                                            } catch (Exception ex) {
                                                // If building or queuing a master request throws,
                                                // the error is shown and break ends the field loop,
                                                // so later fields get no views; the SMS PIN box and
                                                // the buttons are still added after the loop.
                                                ex.printStackTrace();
                                                Crashlytics.logException(ex);
                                                BasePage.showErrorDialog(OSerDynamicDetail.this, "581" + "  " + getResources().getString(R.string.error_occured), R.drawable.error);
                                                break;
                                            }
                                        } else {
                                            // Text fields cap input at the field's MAXLEN through
                                            // a LengthFilter; the tag "txtField"+id is how the
                                            // handlers find the box again.
                                            EditText editText = new EditText(OSerDynamicDetail.this);
                                            editText.setTag("txtField" + fields.get(i).getFieldId());
                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fields.get(i).getMaxLength())});

                                            // The TextInputLayout shows the field name as a
                                            // floating hint over the EditText.
                                            TextInputLayout textInputLayout = new TextInputLayout(OSerDynamicDetail.this);

                                            editText.setHint(fields.get(i).getFieldName());
                                            textInputLayout.setHintAnimationEnabled(true);
                                            LinearLayout.LayoutParams layoutParams = createParams(0);

                                            linearLayout.setPadding(margin, margin, margin, margin);
                                            // Only the type "Numeric", in any letter case, gets
                                            // the number keyboard; every other non-choice type
                                            // takes plain text.
                                            if (fields.get(i).getFieldType().equalsIgnoreCase("Numeric")) {
                                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            } else {
                                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                            }


                                            editText.setLayoutParams(layoutParams);
                                            textInputLayout.setLayoutParams(layoutParams);

                                            // The same params object is set on both the EditText
                                            // and its wrapper: full width, wrapping height.
                                            textInputLayout.addView(editText, layoutParams);
                                            linearLayout.addView(textInputLayout, layoutParams);
                                        }
                                    }

                                    //Smspin

                                    if (ResponseHandler.isSmsPinRequired()) {

                                        // Added only when ResponseHandler reports that a PIN is
                                        // required. Its tag txtFieldSMSPin is looked up again by
                                        // Submit and cleared after a successful payment, and its
                                        // length limit comes from the smspin_length integer
                                        // resource.
                                        EditText editText = new EditText(OSerDynamicDetail.this);
                                        editText.setTag("txtFieldSMSPin");
                                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.smspin_length))});

                                        TextInputLayout textInputLayout = new TextInputLayout(OSerDynamicDetail.this);

                                        editText.setHint(getResources().getString(R.string.smspin));
                                        textInputLayout.setHintAnimationEnabled(true);
                                        LinearLayout.LayoutParams layoutParams = createParams(0);

                                        linearLayout.setPadding(margin, margin, margin, margin);
                                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                                        editText.setLayoutParams(layoutParams);
                                        textInputLayout.setLayoutParams(layoutParams);

                                        textInputLayout.addView(editText, layoutParams);
                                        linearLayout.addView(textInputLayout, layoutParams);
                                    }
                                    //End Smspin

                                    int buttonHeight = dpToPx(51, OSerDynamicDetail.this);

                                    if (showVerify) {

                                        Button button = new Button(OSerDynamicDetail.this);


                                        // The argument is the 51dp height, which createParams
                                        // converts to pixels. buttonHeight is then reassigned below,
                                        // before it is used for the top margin.
                                        LinearLayout.LayoutParams layoutParams = createParams(51);
                                        button.setTag("Verify");
                                        button.setBackgroundResource(R.drawable.buttonshape2);
                                        button.setText(R.string.btn_verify);
                                        buttonHeight = dpToPx(40, OSerDynamicDetail.this);
                                        layoutParams.setMargins(0, buttonHeight, 0, 0);
                                        // gravity on the params centres the button within the
                                        // vertical form, while setGravity centres the text inside
                                        // the button.
                                        layoutParams.gravity = Gravity.CENTER;
                                        button.setGravity(Gravity.CENTER);

                                        // getColor with a theme argument exists from API 23;
                                        // earlier versions use the one-argument call.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                            button.setTextColor(getResources().getColor(R.color.btn_text));
                                        else
                                            button.setTextColor(getResources().getColor(R.color.btn_text, null));

                                        // Verify runs the same field checks as Submit, but not the
                                        // SMS PIN check, and sends UB_VerifyBill. The reply is
                                        // shown in an info dialog and can fill amount fields.
                                        button.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {


                                                String MyString = "";
                                                StringBuilder stringBuilder = new StringBuilder();
                                                // Views are found by tag under detail_container,
                                                // which holds the form added at the end of setup.
                                                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.detail_container);

                                                // Builds the same id|value$ string as Submit.
                                                // Example: field 101 with text abc and field 102
                                                // with option value 7 give 101|abc$102|7$. The first
                                                // mandatory field left empty ends the click with a
                                                // message naming that field.
                                                for (int i = 0; i < fields.size(); i++) {

                                                    //checking spinner type of view
                                                    if (fields.get(i).getFieldType().equalsIgnoreCase("master") || fields.get(i).getFieldType().equalsIgnoreCase("choice")) {

                                                        Spinner spinner = (Spinner) viewGroup.findViewWithTag("spinner" + fields.get(i).getFieldId());
                                                        // getSelectedItemPosition is 0 for the placeholder
                                                        // and -1 when nothing is selected, so both count as
                                                        // not chosen.
                                                        if ((fields.get(i).isMandatory()) && (spinner.getSelectedItemPosition() <= 0)) {
                                                            MyString = "Select " + fields.get(i).getFieldName();
                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, MyString, R.drawable.error);
                                                            return;
                                                        }
                                                        stringBuilder.append(fields.get(i).getFieldId());
                                                        stringBuilder.append("|");
                                                        // The option's value, not its label, is sent; for an
                                                        // optional field left on the placeholder this is an
                                                        // empty value.
                                                        stringBuilder.append(spinner.getSelectedItem() == null ? "" : ((Option) spinner.getSelectedItem()).getValue());


                                                    } else {

                                                        //checking EditText views
                                                        EditText editText = (EditText) viewGroup.findViewWithTag("txtField" + fields.get(i).getFieldId());

                                                        // A field counts as filled when its text has any
                                                        // characters at all, spaces included.
                                                        if ((fields.get(i).isMandatory()) && (editText.getText().toString().length() <= 0)) {
                                                            MyString = "Enter " + fields.get(i).getFieldName();
                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, MyString, R.drawable.error);
                                                            return;
                                                        }

                                                        stringBuilder.append(fields.get(i).getFieldId());
                                                        stringBuilder.append("|");
                                                        stringBuilder.append(editText.getText().toString());
                                                    }

                                                    stringBuilder.append("$");

                                                }

                                                // Blocks the request only when all three values are
                                                // still empty. They stay empty until the first
                                                // location fix arrives in onLocationReceived. Because they
                                                // are static, they keep the last fix across
                                                // instances of this screen.
                                                if (Mylat.isEmpty() && Mylong.isEmpty() && MyAcc.isEmpty()) {
                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, "Location detail not found", R.drawable.error);
                                                    return;
                                                }


                                                // The string is empty only when fields has no
                                                // entries. In that case nothing is sent and no
                                                // message appears.
                                                if (stringBuilder.toString().length() > 0)
                                                    try {

                                                        BasePage.showProgressDialog(OSerDynamicDetail.this);

                                                        // Drops the trailing $, so 101|abc$102|7$ becomes
                                                        // 101|abc$102|7.
                                                        String billData = stringBuilder.toString().substring(0, stringBuilder.length() - 1);
                                                        if (BasePage.isNetworkConnected(OSerDynamicDetail.this)) {

                                                            // Location goes in as longitude, latitude, then
                                                            // accuracy, in that order.
                                                            request = RequestBuilder.buildVerifyRequest("UBVB", serviceId, billData, Mylong, Mylat, MyAcc);
                                                            // soapBody is reassigned here and read by getBody
                                                            // below when Volley sends the request.
                                                            soapBody = basePage.buildSoapEnvelope(request, "UB_VerifyBill");

                                                            // Posts to the same service URL built in onCreate,
                                                            // under the tag billVerify_req.
                                                            StringRequest billVerifyRequest = new StringRequest(Request.Method.POST, URL,
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {

                                                                            try {

                                                                                int startindex = response.indexOf("{");
                                                                                int lastindex = response.lastIndexOf("}");
                                                                                response = response.substring(startindex, lastindex + 1);

                                                                                JSONObject jsonObject = new JSONObject(response);
                                                                                jsonObject = jsonObject.getJSONObject("MRRESP");
                                                                                ResponseHandler.setStatusCode(jsonObject.getString("STCODE"));
                                                                                if (ResponseHandler.getStatusCode().equals("0")) {

                                                                                    // STMSG is read as an object whose keys become
                                                                                    // labelled lines, in the order keys() returns them.
                                                                                    // Example: {"Customer-Name":"A","Units":"12"} gives
                                                                                    // "Customer Name : A" and "Units : 12", each on its
                                                                                    // own line, because dashes in keys become spaces.
                                                                                    JSONObject billDetail = jsonObject.getJSONObject("STMSG");
                                                                                    StringBuilder stringBuilder = new StringBuilder();
                                                                                    String temp;
                                                                                    Iterator<String> stringIterator = billDetail.keys();
                                                                                    while (stringIterator.hasNext()) {
                                                                                        String key = stringIterator.next();
                                                                                        temp = billDetail.getString(key);
                                                                                        stringBuilder.append(key.replace("-", " "));
                                                                                        stringBuilder.append(" : ");
                                                                                        stringBuilder.append(temp);
                                                                                        stringBuilder.append("\n");
                                                                                    }

                                                                                    // For each field whose amount flag is 1, the
                                                                                    // matching txtField box receives BAMT, which is read
                                                                                    // from MRRESP and not from STMSG.
                                                                                    for (int k = 0; k < fields.size(); k++) {

                                                                                        EditText editText = (EditText) viewGroup.findViewWithTag("txtField" + fields.get(k).getFieldId());
                                                                                        if (fields.get(k).getAmountFlag() == 1) {
                                                                                            editText.setText(jsonObject.getString("BAMT"));
                                                                                        }
                                                                                    }

                                                                                    // Shows the collected lines under the app name; the
                                                                                    // dialog can be cancelled as well as closed with OK.
                                                                                    new AwesomeInfoDialog(OSerDynamicDetail.this)
                                                                                            .setTitle(R.string.app_name)
                                                                                            .setMessage(stringBuilder.toString())
                                                                                            .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                                                                            .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                                                                            .setCancelable(true)
                                                                                            .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                                                                            .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                                                                            .setPositiveButtonTextColor(R.color.white)
                                                                                            .setPositiveButtonClick(new Closure() {
                                                                                                @Override
                                                                                                public void exec() {

                                                                                                }
                                                                                            }).show();
                                                                                } else {

                                                                                    // A non-zero code shows STMSG directly, without
                                                                                    // storing it in ResponseHandler.
                                                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, jsonObject.getString("STMSG"), R.drawable.error);
                                                                                }

                                                                            } catch (Exception ex) {
                                                                                // Any parse error is shown with code 582.
                                                                                ex.printStackTrace();
                                                                                BasePage.showErrorDialog(OSerDynamicDetail.this, "582" + "  " + getResources().getString(R.string.error_occured), R.drawable.error);
                                                                            }
                                                                            // Runs after both the try body and the catch, so the
                                                                            // progress dialog closes whatever the reply held.
                                                                            BasePage.dismissProgressDialog();
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            VolleyLog.d("582", "Error: " + error.getMessage());
                                                                            Crashlytics.logException(error);
                                                                            BasePage.dismissProgressDialog();
                                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.buildErrorMessage(OSerDynamicDetail.this, "582", error), R.drawable.error);
                                                                        }
                                                                    }
                                                            ) {
                                                                @Override
                                                                public byte[] getBody() {
                                                                    return soapBody.getBytes();
                                                                }

                                                                @Override
                                                                public String getBodyContentType() {
                                                                    return "application/soap+xml";
                                                                }
                                                            };
                                                            billVerifyRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeoutMs,
                                                                    1,
                                                                    1.0f));
                                                            AppController.getInstance().addToRequestQueue(billVerifyRequest, "billVerify_req");
                                                        } else {
                                                            // Without a connection no request is queued, and the
                                                            // check-internet message is shown.
                                                            BasePage.showErrorDialog(OSerDynamicDetail.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        Crashlytics.logException(ex);
                                                    }
                                            }
                                        });

                                        button.setLayoutParams(layoutParams);
                                        linearLayout.addView(button, layoutParams);
                                    }
                                    // Submit is added last, after any Verify button. It carries
                                    // the btnSubmit id from resources instead of a tag.
                                    Button button = new Button(OSerDynamicDetail.this);
                                    // The height depends on the Verify branch: 40dp if that
                                    // branch ran, otherwise 51dp, converted in createParams.
                                    LinearLayout.LayoutParams layoutParams = createParams(showVerify ? 40 : 51);
                                    button.setId((R.id.btnSubmit));
                                    button.setBackgroundResource(R.drawable.buttonshape);
                                    button.setText(R.string.btn_submit);
                                    // The margin above Submit is 60dp, in pixels.
                                    buttonHeight = dpToPx(60, OSerDynamicDetail.this);
                                    layoutParams.setMargins(0, buttonHeight, 0, 0);
                                    layoutParams.gravity = Gravity.CENTER;
                                    button.setGravity(Gravity.CENTER);

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                        button.setTextColor(getResources().getColor(R.color.btn_text));
                                    else
                                        button.setTextColor(getResources().getColor(R.color.btn_text, null));


                                    // Submit runs the same field checks as Verify, then the SMS
                                    // PIN check, then the location check, and hands the payment to
                                    // BillPaymentTask.
                                    button.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {


                                            String MyString = "";
                                            StringBuilder stringBuilder = new StringBuilder();
                                            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.detail_container);

                                            for (int i = 0; i < fields.size(); i++) {

                                                //checking spinner type of view
                                                if (fields.get(i).getFieldType().equalsIgnoreCase("master") || fields.get(i).getFieldType().equalsIgnoreCase("choice")) {

                                                    Spinner spinner = (Spinner) viewGroup.findViewWithTag("spinner" + fields.get(i).getFieldId());
                                                    if ((fields.get(i).isMandatory()) && (spinner.getSelectedItemPosition() <= 0)) {
                                                        MyString = "Select " + fields.get(i).getFieldName();
                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, MyString, R.drawable.error);
                                                        return;
                                                    }
                                                    stringBuilder.append(fields.get(i).getFieldId());
                                                    stringBuilder.append("|");
                                                    stringBuilder.append(spinner.getSelectedItem() == null ? "" : ((Option) spinner.getSelectedItem()).getValue());


                                                } else {

                                                    //checking EditText views
                                                    EditText editText = (EditText) viewGroup.findViewWithTag("txtField" + fields.get(i).getFieldId());

                                                    if ((fields.get(i).isMandatory()) && (editText.getText().toString().length() <= 0)) {
                                                        MyString = "Enter " + fields.get(i).getFieldName();
                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, MyString, R.drawable.error);
                                                        return;
                                                    }

                                                    stringBuilder.append(fields.get(i).getFieldId());
                                                    stringBuilder.append("|");
                                                    stringBuilder.append(editText.getText().toString());
                                                }

                                                stringBuilder.append("$");

                                            }


                                            // The PIN is checked by BasePage.validateSmsPin. On
                                            // failure the message comes from the static
                                            // BasePage.pinErrorMessage, and focus moves to the PIN
                                            // box so it can be retyped.
                                            if (ResponseHandler.isSmsPinRequired()) {

                                                //checking EditText views
                                                EditText editText = (EditText) viewGroup.findViewWithTag("txtFieldSMSPin");
                                                String pin = editText.getText().toString();
                                                if (!basePage.validateSmsPin(OSerDynamicDetail.this, pin)) {

                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, BasePage.pinErrorMessage, R.drawable.error);
                                                    editText.requestFocus();
                                                    return;
                                                }
                                            }


                                            // Same location check as Verify: payment is blocked
                                            // only while all three stored values are still empty.
                                            if (Mylat.isEmpty() && Mylong.isEmpty() && MyAcc.isEmpty()) {
                                                BasePage.showErrorDialog(OSerDynamicDetail.this, "Location detail not found", R.drawable.error);
                                                return;
                                            }


                                            if (stringBuilder.toString().length() > 0)
                                                try {
                                                    // Drops the trailing $ as Verify does before the
                                                    // data goes to the task.
                                                    String billData = stringBuilder.toString().substring(0, stringBuilder.length() - 1);
                                                    if (BasePage.isNetworkConnected(OSerDynamicDetail.this)) {

                                                        // The task gets the service id, the field data and
                                                        // the location as longitude, latitude and accuracy,
                                                        // followed by three empty strings, and runs the
                                                        // UB_BillPayment operation; its listener receives
                                                        // the result code.
                                                        new BillPaymentTask(OSerDynamicDetail.this, new ComplaintListener() {
                                                            @Override
                                                            public void onResponse(String result) {
                                                                // On result "0" each spinner goes back to the
                                                                // placeholder, each text box and the PIN box are
                                                                // emptied, and the stored status message is shown
                                                                // with the success icon. Any other result shows that
                                                                // message with the error icon and keeps the entries.
                                                                if (result.equals("0")) {
                                                                    for (int i = 0; i < fields.size(); i++) {
                                                                        if (fields.get(i).getFieldType().equalsIgnoreCase("master") || fields.get(i).getFieldType().equalsIgnoreCase("choice")) {
                                                                            Spinner spinner = (Spinner) viewGroup.findViewWithTag("spinner" + fields.get(i).getFieldId());
                                                                            spinner.setSelection(0);
                                                                        } else {
                                                                            EditText editText = (EditText) viewGroup.findViewWithTag("txtField" + fields.get(i).getFieldId());
                                                                            editText.setText("");
                                                                        }
                                                                    }
                                                                    if (ResponseHandler.isSmsPinRequired()) {

                                                                        EditText editText = (EditText) viewGroup.findViewWithTag("txtFieldSMSPin");
                                                                        editText.setText("");
                                                                    }
                                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                                                                } else {
                                                                    BasePage.showErrorDialog(OSerDynamicDetail.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                                                }
                                                            }

                                                        }, serviceId, billData, Mylong, Mylat, MyAcc, "", "", "").execute("UB_BillPayment");
                                                    } else {
                                                        BasePage.showErrorDialog(OSerDynamicDetail.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    Crashlytics.logException(ex);
                                                }
                                        }
                                    });
                                    // Adds Submit, then places the finished form into the
                                    // container in one step, so nothing appears until every view
                                    // has been built.
                                    button.setLayoutParams(layoutParams);
                                    linearLayout.addView(button, layoutParams);
                                    container.addView(linearLayout);
                                    // Closes the dialog opened in onCreate now that the form is
                                    // visible; master-list replies may still be on their way.
                                    BasePage.dismissProgressDialog();
                                    // Location is requested only once the form exists, with
                                    // priority 100, updates every 5000ms, a fastest interval of
                                    // 5000ms, and the builder's fallback-to-last-location time set
                                    // to 3000ms.
                                    LocationRequest locationRequest = new LocationRequest().setPriority(100).setInterval(5000L).setFastestInterval(5000L);

                                    // The remaining builder calls set titles, messages and button
                                    // labels for the permission and location-settings dialogs.
                                    locationHelper = new EasyLocationRequestBuilder().setLocationRequest(locationRequest).setFallBackToLastLocationTime(3000L).setLocationPermissionDialogTitle(getString(R.string.location_permission_dialog_title))
                                            .setLocationPermissionDialogMessage("For The Transaction This permission Needed").setLocationPermissionDialogNegativeButtonText("Cancel").setLocationPermissionDialogPositiveButtonText("Go").setLocationSettingsDialogTitle(getString(R.string.location_services_off)).setLocationSettingsDialogMessage(getString(R.string.open_location_settings))
                                            .build();
                                    // Starts updates. Fixes then arrive in onLocationReceived and
                                    // fill the static strings that both buttons check.
                                    OSerDynamicDetail.this.requestLocationUpdates(locationHelper);
                                } else {
                                    // A non-zero field-list status stores and shows STMSG, and no
                                    // form is built.
                                    ResponseHandler.setStatusMessage(jsonObject.getString("STMSG"));
                                    BasePage.dismissProgressDialog();
                                    BasePage.showErrorDialog(OSerDynamicDetail.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                }
                            } catch (JSONException ex) {
                                // JSON errors and every other exception take the same route:
                                // dismiss the dialog, log, and show the 581 message.
                                BasePage.dismissProgressDialog();
                                ex.printStackTrace();
                                BasePage.showErrorDialog(OSerDynamicDetail.this, "581" + "  " + "Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                Crashlytics.logException(ex);
                            } catch (Exception ex) {
                                BasePage.dismissProgressDialog();
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                                BasePage.showErrorDialog(OSerDynamicDetail.this, "581" + "  " + "Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure of the field-list request is reported through
                            // buildErrorMessage with code 581, and no form is built.
                            VolleyLog.d("581", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(OSerDynamicDetail.this, basePage.buildErrorMessage(OSerDynamicDetail.this, "581", error), R.drawable.error);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    // Reads the soapBody field when called. Verify reassigns that field, but the
                    // Verify button only exists after this request has been answered.
                    return soapBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Same retry settings as the master requests: one retry with an unchanged timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeoutMs, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(stringRequest, "ServiceField_Req");
        } catch (Exception ex) {
            // Errors while building or queuing the field-list request go to the stack trace and
            // Crashlytics only.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // Inflates menu_rt into the action bar; returning true lets the menu show.
        menuInflater.inflate(R.menu.menu_rt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out sends a local drawer_menu broadcast whose menu_name extra is the logout label,
        // and recharge status calls basePage.loadLastRecharge. True is returned for every item, so
        // no item reaches the superclass handler.
        int id = item.getItemId();

        if (id == R.id.action_signout) {
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if (id == R.id.action_recharge_status) {
            basePage.loadLastRecharge(OSerDynamicDetail.this);
        }

        return true;
    }

    /**
     * One spinner entry: label is what the row displays, value is what goes into the submitted
     * id|value string.
     */
    class Option {

        String label;
        String value;

        String getValue() {
            return value;
        }

        void setValue(String value) {
            this.value = value;
        }

        String getLabel() {
            return label;
        }

        void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Spinner adapter that draws rows from its own items list through bindView, while
     * ArrayAdapter's internal list supplies the count. Both must hold the same entries in the same
     * order, which the single addAll in the master-list reply provides.
     */
    public class OptionAdapter


            extends ArrayAdapter<Option> {

        ArrayList<Option> items;
        Context context;
        int layoutRes;

        public OptionAdapter(Context context, int layoutResourceId, ArrayList<Option> items) {
            super(context, layoutResourceId);

            this.items = items;
            this.context = context;
            this.layoutRes = layoutResourceId;
        }

        /**
         * Inflates a new listview_raw row on every call, replacing the recycled row passed in, and
         * writes the option's label into its desc TextView. position indexes items, so it must be
         * below items.size().
         */
        public View bindView(int position, View row, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutRes, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.description = (TextView) row.findViewById(R.id.desc);

            Option item = items.get(position);

            holder.description.setText(item.getLabel());

            return row;
        }

        /**
         * The open dropdown and the closed spinner use the same row layout through bindView.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        class ViewHolder {

            TextView description;

        }
    }

    /**
     * Thin wrapper over an ArrayList. getAll returns the wrapped list itself, so the adapter and
     * this list share one ArrayList.
     */
    public class OptionList
    {
        private ArrayList<Option> options = new ArrayList<>();

        public Option get(int i) {
            return options.get(i);
        }

        public ArrayList<Option> getAll() {
            return options;
        }

        /**
         * Inserts at index i and shifts later entries up. i may be at most the current size;
         * anything larger makes ArrayList throw IndexOutOfBoundsException.
         */
        public void add(int i, Option option) {
            options.add(i, option);
        }
    }

}
