/*
 * Collects KYC proof numbers and document photos, either for the logged-in member or for a member
 * chosen in a picker, and posts them in one SOAP request. onCreate binds the views and sets
 * memberId to the login id. It also gives each document image its own picker callback, which
 * stores a Base64 string and a "png" or "jpg" format in this activity's fields. The submit handler
 * checks the typed numbers and calls uploadKyc, which reads those image fields and memberId and
 * sends the request. On success it resets the images, the image fields and the number inputs. An
 * image is only sent if its picker callback ran before submit.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.model.ResponseHandler;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.imagepicker.ImagePicker;

import java.util.ArrayList;

import org.json.JSONObject;

public class KYCUpload extends BaseActivity {

    private LinearLayout memberLayout;
    private AutoCompleteTextView memberAutoComplete;
    private RadioButton selfRadio;
    private FirmSuggestionAdapter memberAdapter;
    /**
     * Filled only when the member picker is shown; it stays null for every other user level or
     * when loading returns nothing.
     */
    private ArrayList<FirmMemberItem> memberList = null;
    /**
     * The member whose KYC is uploaded. onCreate sets it to the login id, and the radio button and
     * the picker change it. uploadKyc sends it right after the "MKU" code.
     */
    private String memberId = "";
    private Button submitButton;
    private TextInputEditText panCardNoInput;
    private TextInputEditText aadhaarCardNoInput;
    private TextInputEditText drivingLicenseNoInput;
    private TextInputEditText electionCardNoInput;
    private TextInputEditText gstNoInput;
    private ImageView panCardImage;
    private ImageView aadhaarCardImage;
    private ImageView drivingLicenseImage;
    private ImageView electionCardImage;
    private ImageView gstImage;
    /**
     * Each format field holds "png" or "jpg" and is set together with the matching data field by
     * that image's picker callback.
     */
    private String panCardImageFormat;
    private String gstImageFormat;
    private String electionCardImageFormat;
    private String drivingLicenseImageFormat;
    private String aadhaarCardImageFormat;
    /**
     * Base64 image data read by uploadKyc; each stays null until its image is picked and goes back
     * to null after a successful upload.
     */
    private String panCardImageData;
    private String aadhaarCardImageData;
    private String drivingLicenseImageData;
    private String electionCardImageData;
    private String gstImageData;

    /**
     * Sends the five numbers with the current image fields and memberId. An image that was never
     * picked goes out as null data and null format. The post is asynchronous: this returns once
     * the request is queued, and the result arrives in the listener below.
     */
    private void uploadKyc(String panCardNo, String aadharNo, String electionVoterNo, String gstNo, String drivingLicenseNo) {
        try {

            // The connection check comes before the progress dialog, so no dialog is left showing
            // when the device is offline.
            if (!BasePage.isNetworkConnected(KYCUpload.this)) {
                showErrorDialog(KYCUpload.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(KYCUpload.this);
            // Argument order is the code, the member, then number, image data and format for PAN,
            // Aadhaar, driving licence, election card and GST. That differs from this method's
            // parameter order, so keep the two in step when editing.
            String makeRequest = RequestBuilder.buildRequest("MKU", memberId, panCardNo, panCardImageData, panCardImageFormat
                    , aadharNo, aadhaarCardImageData, aadhaarCardImageFormat, drivingLicenseNo, drivingLicenseImageData, drivingLicenseImageFormat
                    , electionVoterNo, electionCardImageData, electionCardImageFormat, gstNo, gstImageData, gstImageFormat);
            BasePage basePage = new BasePage();
            // The request string is wrapped in a SOAP envelope for the MemberKYCUpload action and
            // posted as raw bytes with a soap+xml content type. The tag names the request inside
            // the networking library.
            String xmlcontent = basePage.buildSoapEnvelope(makeRequest, "MemberKYCUpload");
            AndroidNetworking.post("https://service.example/mRechargeWSA/Service.asmx").setContentType("application/soap+xml")
                    .addByteBody(xmlcontent.getBytes()).setTag((Object) "MemberKYCUpload")
                    .setPriority(Priority.HIGH)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    BasePage.dismissProgressDialog();
                    // An empty body is treated as a failure and gets the generic error dialog.
                    if (response.isEmpty()) {
                        showErrorDialog(KYCUpload.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    } else {
                        JSONObject js = null;
                        try {
                            // The JSON sits inside the SOAP reply, so the text from the first '{'
                            // to the last '}' is cut out. For example,
                            // "<r>{"MRRESP":{"STCODE":0}}</r>" becomes "{"MRRESP":{"STCODE":0}}".
                            // With no '{' present, indexOf gives -1, substring throws, and the
                            // catch below shows the generic error.
                            response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            js = new JSONObject(response);
                            Log.d("AppLog", "" + js);
                            JSONObject jsonObject = js.getJSONObject("MRRESP");
                            // STCODE 0 means success. In both branches the server's STMSG text is
                            // shown, with a success or an error icon.
                            if (jsonObject.getInt("STCODE") == 0) {
                                showErrorDialog(KYCUpload.this, jsonObject.getString("STMSG"), R.drawable.success);
                                // getDrawable with a theme argument exists from API 21 on; older
                                // devices use the one-argument form. Both branches put back the
                                // default gallery icon.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    panCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                    aadhaarCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                    drivingLicenseImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                    electionCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                    gstImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                } else {
                                    panCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                    aadhaarCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                    drivingLicenseImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                    electionCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                    gstImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                }
                                // The number fields and the picked images are cleared, so the next
                                // upload carries none of this one's images.
                                panCardImageData = aadhaarCardImageData = drivingLicenseImageData = electionCardImageData = gstImageData = null;
                                panCardImageFormat = aadhaarCardImageFormat = drivingLicenseImageFormat = electionCardImageFormat = gstImageFormat = null;
                                panCardNoInput.setText("");
                                aadhaarCardNoInput.setText("");
                                drivingLicenseNoInput.setText("");
                                electionCardNoInput.setText("");
                                gstNoInput.setText("");
                            } else {
                                showErrorDialog(KYCUpload.this, jsonObject.getString("STMSG"), R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog(KYCUpload.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }

                @Override
                public void onError(ANError error) {
                    BasePage.dismissProgressDialog();
                    // A nonzero code means the server answered with an HTTP status, so its body is
                    // logged too; with code 0 only the detail is logged. The user sees the same
                    // generic dialog in both cases.
                    if (error.getErrorCode() != 0) {
                        Log.d("AppLog", "onError errorCode : " + error.getErrorCode());
                        Log.d("AppLog", "onError errorBody : " + error.getErrorBody());
                        Log.d("AppLog", "onError errorDetail : " + error.getErrorDetail());

                    } else {
                        Log.d("AppLog", "onError errorDetail : " + error.getErrorDetail());

                    }
                    showErrorDialog(KYCUpload.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }
            });
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open drawer. Only a second press leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // CLEAR_TOP returns to an existing HomePage in the task and drops the activities above
            // it. Finishing removes this screen as well.
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_kycupload);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is turned white by wrapping the text in an HTML font tag.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.kyc_upload) + "</font>"));
        panCardNoInput = findViewById(R.id.proof_pancard_no);
        aadhaarCardNoInput = findViewById(R.id.proof_aadhaarcard_no);
        drivingLicenseNoInput = findViewById(R.id.proof_driving_no);
        electionCardNoInput = findViewById(R.id.proof_election_no);
        gstNoInput = findViewById(R.id.proof_gst_no);

        panCardImage = findViewById(R.id.proof_pancard_image);
        aadhaarCardImage = findViewById(R.id.proof_aadhaarcard_image);
        drivingLicenseImage = findViewById(R.id.proof_driving_image);
        electionCardImage = findViewById(R.id.proof_election_image);
        gstImage = findViewById(R.id.proof_gst_image);

        selfRadio = findViewById(R.id.rdbSelf);
        memberAutoComplete = findViewById(R.id.autoCompleteMember);
        memberLayout = findViewById(R.id.memberLayou);

        submitButton = findViewById(R.id.submitBtn);
        // By default the upload is for the logged-in member; the picker below can change this.
        memberId = ResponseHandler.getLoginId();

        // The member picker appears only when userLevel is exactly one less than the level limit
        // (a distributor). All other levels always upload for themselves.
        if (AppGlobals.userLevel == (AppGlobals.levelLimit - 1)) {
            memberLayout.setVisibility(View.VISIBLE);
            // Loads members with an empty filter. If null comes back, the picker layout stays
            // visible but has no adapter or listeners, so memberId stays the login id.
            memberList = loadDistributors(this, "");
            if (memberList != null) {
                memberAdapter = (new FirmSuggestionAdapter(this, R.layout.autocompletetextview_layout, memberList));
                // Suggestions appear only after three characters are typed.
                memberAutoComplete.setThreshold(3);
                memberAutoComplete.setAdapter(memberAdapter);

                // Checking "self" hides the picker and restores the login id. Unchecking clears
                // memberId to "", and it stays empty until a member is chosen, so a submit in
                // between sends an empty member.
                selfRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean) {
                        if (paramAnonymousBoolean) {
                            memberAutoComplete.setVisibility(View.GONE);
                            memberId = ResponseHandler.getLoginId();
                        } else {
                            memberAutoComplete.setVisibility(View.VISIBLE);
                            memberId = "";
                        }
                    }
                });
                memberAutoComplete.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position is looked up in the adapter's current suggestions,
                                // so an empty adapter is skipped.
                                if (KYCUpload.this.memberAdapter.getCount() > 0) {
                                    try {
                                        KYCUpload.this.sendBalanceBroadcast(KYCUpload.this);
                                        FirmMemberItem fi = KYCUpload.this.memberAdapter.getItem(position);
                                        assert fi != null;
                                        KYCUpload.this.memberId = fi.getMemberId();
                                    } catch (Exception e) {
                                        // On any failure memberId keeps its previous value, and a
                                        // CrashHandler is installed as the default handler.
                                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(KYCUpload.this));
                                    }
                                }
                            }
                        });
            }
        } else {
            memberLayout.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String panCardNo = panCardNoInput.getText().toString();
                    String aadharNo = aadhaarCardNoInput.getText().toString();
                    String electionVoterNo = electionCardNoInput.getText().toString();
                    String gstNo = gstNoInput.getText().toString();
                    String drivingLicenseNo = drivingLicenseNoInput.getText().toString();

                    // PAN is mandatory, and at least one of the other four numbers must be filled.
                    // Images are not checked, so submit works with none picked. For example, PAN
                    // "X1" with all others empty shows the second dialog and focuses Aadhaar.
                    if (panCardNo.length() <= 0) {
                        showErrorDialog(KYCUpload.this, "Enter Pan Number", R.drawable.error);
                        panCardNoInput.requestFocus();
                    } else if (aadharNo.length() <= 0 && electionVoterNo.length() <= 0 && gstNo.length() <= 0 && drivingLicenseNo.length() <= 0) {
                        showErrorDialog(KYCUpload.this, "Please Enter Details Of Aadhaar Card OR Driving License OR Election Card OR GST No.", R.drawable.error);
                        aadhaarCardNoInput.requestFocus();
                    } else {
                        uploadKyc(panCardNo, aadharNo, electionVoterNo, gstNo, drivingLicenseNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each document image opens its own picker. The cancel callback is empty, so cancelling
        // keeps the image and data picked earlier.
        panCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePicker(KYCUpload.this, 0).setResultCallback(new ImagePicker.ResultCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        // The type is judged by the URI text alone. "…/scan.jpeg" passes and,
                        // lacking ".png", is stored as "jpg". "…/scan.png" is stored as "png". A
                        // content URI without one of these extensions is rejected with the dialog.
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            panCardImage.setImageURI(uri);
                            Bitmap bitmap = BasePage.decodeUriToBitmap(KYCUpload.this, uri);
                            if (uri.toString().contains(".png")) {
                                panCardImageFormat = "png";
                                // PNG is lossless, so Android ignores the quality of 40 here; it
                                // only takes effect for JPEG below.
                                panCardImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                panCardImageFormat = "jpg";
                                panCardImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            showErrorDialog(KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setFilePrefix("PanCard").setFolder("AppKYCFolder").setColor(Color.CYAN).setCancelCallback(new ImagePicker.CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                }).start();
            }
        });

        // Same flow as the PAN image, but it fills the Aadhaar view and fields.
        aadhaarCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePicker(KYCUpload.this, 0).setResultCallback(new ImagePicker.ResultCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            aadhaarCardImage.setImageURI(uri);
                            Bitmap bitmap = BasePage.decodeUriToBitmap(KYCUpload.this, uri);
                            if (uri.toString().contains(".png")) {
                                aadhaarCardImageFormat = "png";
                                aadhaarCardImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                aadhaarCardImageFormat = "jpg";
                                aadhaarCardImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            showErrorDialog(KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setFilePrefix("AadharCard").setFolder("AppKYCFolder").setColor(Color.CYAN).setCancelCallback(new ImagePicker.CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                }).start();
            }
        });

        // Same flow as the PAN image, but it fills the driving-licence view and fields.
        drivingLicenseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePicker(KYCUpload.this, 0).setResultCallback(new ImagePicker.ResultCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            drivingLicenseImage.setImageURI(uri);
                            Bitmap bitmap = BasePage.decodeUriToBitmap(KYCUpload.this, uri);
                            if (uri.toString().contains(".png")) {
                                drivingLicenseImageFormat = "png";
                                drivingLicenseImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                drivingLicenseImageFormat = "jpg";
                                drivingLicenseImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            showErrorDialog(KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setFilePrefix("DrivingCard").setFolder("AppKYCFolder").setColor(Color.CYAN).setCancelCallback(new ImagePicker.CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                }).start();
            }
        });


        // Same flow as the PAN image, but it fills the election-card view and fields.
        electionCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePicker(KYCUpload.this, 0).setResultCallback(new ImagePicker.ResultCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            electionCardImage.setImageURI(uri);
                            Bitmap bitmap = BasePage.decodeUriToBitmap(KYCUpload.this, uri);
                            if (uri.toString().contains(".png")) {
                                electionCardImageFormat = "png";
                                electionCardImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                electionCardImageFormat = "jpg";
                                electionCardImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            showErrorDialog(KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setFilePrefix("ElectionCard").setFolder("AppKYCFolder").setColor(Color.CYAN).setCancelCallback(new ImagePicker.CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                }).start();
            }
        });


        // Same flow as the PAN image, but it fills the GST view and fields.
        gstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePicker(KYCUpload.this, 0).setResultCallback(new ImagePicker.ResultCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            gstImage.setImageURI(uri);
                            Bitmap bitmap = BasePage.decodeUriToBitmap(KYCUpload.this, uri);
                            if (uri.toString().contains(".png")) {
                                gstImageFormat = "png";
                                gstImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                gstImageFormat = "jpg";
                                gstImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            showErrorDialog(KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setFilePrefix("GSTNO").setFolder("AppKYCFolder").setColor(Color.CYAN).setCancelCallback(new ImagePicker.CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                }).start();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Users at or above memberLevel get the recharge-status menu; lower levels get only
        // sign-out.
        if (AppGlobals.userLevel >= AppGlobals.memberLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones neither branch handles.
        int id = item.getItemId();
        if (id == R.id.action_recharge_status) {
            loadLastRecharge(KYCUpload.this);
        } else if (id == R.id.action_signout) {
            signOut(KYCUpload.this);
        }
        return true;
    }
}
