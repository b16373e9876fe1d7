/*
 * Shows the signed-in member's profile, read once in onCreate from ResponseHandler's static
 * getters, and lets the member replace the profile photo. Tapping the photo opens ImagePicker. The
 * picked file is previewed with Picasso and re-encoded as a PNG by saveImageAsPng, which records
 * the output path in photoFile. uploadProfilePhoto then reads that file back, Base64-encodes it
 * and posts it inside a SOAP envelope. The progress dialog opened before conversion is dismissed
 * when conversion fails, when there is no network, when the server replies or errors, and in
 * onPause. The edit button opens EditProfile, and Back returns to settingList.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.obnoria.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class MyProfile extends BaseActivity {

    /**
     * Display copies of the session values. They are filled only in onCreate and nothing here
     * refreshes them, so the screen shows the values as they were when it was created.
     */
    String parentName, parentFirm, parentMobile, memberId, memberCode, firmName, fullName, extraInfo, mobileNo, emailId, addressLine1, addressLine2, balance, dPattern, commission;
    TextView firmText, nameText, mobileText, emailText, addressText, balanceText, dPatternText, commissionText, parentText, parentFirmText, parentMobileText;
    CircleImageView profileImage;
    Button editButton;
    /**
     * Path of the PNG written by saveImageAsPng, which assigns it before opening the stream;
     * uploadProfilePhoto reads it back. Stays null until the first conversion attempt.
     */
    private File photoFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprofile);

        ActionBar actionBar = getSupportActionBar();
        // Assertions are normally disabled on Android, so this does not guard the calls below; the
        // theme must provide an action bar.
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag so that Html.fromHtml renders it white whatever the
        // theme's text colour.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.mydetails) + "</font>"));

        firmText = (TextView) findViewById(R.id.pro_firm);
        nameText = (TextView) findViewById(R.id.pro_name);
        mobileText = (TextView) findViewById(R.id.pro_mobile);
        emailText = (TextView) findViewById(R.id.pro_email);
        addressText = (TextView) findViewById(R.id.pro_address);
        balanceText = (TextView) findViewById(R.id.pro_bal);
        commissionText = (TextView) findViewById(R.id.pro_commision);
        dPatternText = (TextView) findViewById(R.id.pro_dpattern);
        parentText = (TextView) findViewById(R.id.pro_parent);
        editButton = (Button) findViewById(R.id.btn_myprofile);
        parentFirmText = (TextView) findViewById(R.id.parent_firm);
        parentMobileText = (TextView) findViewById(R.id.parent_mobile);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);

        memberId = ResponseHandler.getMemberId();
        memberCode = ResponseHandler.getMemberCode();
        firmName = ResponseHandler.getFirm();
        // First and last name are concatenated directly, with nothing between them.
        fullName = ResponseHandler.getFirstName() + ResponseHandler.getLastName();
        extraInfo = ResponseHandler.getBirthDate();
        mobileNo = ResponseHandler.getMobileNo();
        emailId = ResponseHandler.getEmail();
        addressLine1 = ResponseHandler.getAddress();
        addressLine2 = ResponseHandler.getCity();
        balance = ResponseHandler.getBalance();
        dPattern = ResponseHandler.getPattern();
        commission = ResponseHandler.getCommission();

        parentName = ResponseHandler.getParentName();
        parentFirm = ResponseHandler.getParentFirm();
        parentMobile = ResponseHandler.getParentMobile();

        // The remote photo is keyed by member id. The camera icon is the placeholder while loading
        // and is also the error image, so a member with no uploaded photo sees the camera icon to
        // tap.
        Picasso.with(this).load("https://www.recharge-portal.example/mRechargeWSA/Images/ProfileImage/p" + ResponseHandler.getMemberId() + ".png")
        .placeholder(R.drawable.ic_camera_alt_black_24dp)
        .error(R.drawable.ic_camera_alt_black_24dp).into(profileImage);

        firmText.setText(firmName);
        // Rendered as "<fullName>-<memberCode>", for example "AnnLee-M12".
        nameText.setText(fullName + "-" + memberCode);
        mobileText.setText(mobileNo);
        emailText.setText(emailId);
        balanceText.setText(balance);
        commissionText.setText(commission);
        dPatternText.setText(dPattern);
        // Rendered as "<address>-<city>". A null part prints as the text "null" through string
        // concatenation.
        addressText.setText(addressLine1 + "-" + addressLine2);

        parentText.setText(parentName);
        parentFirmText.setText(parentFirm);
        parentMobileText.setText(parentMobile);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back through onImagePicked; the chained setters after the
                // callback configure the picker before start() launches it.
                new ImagePicker(MyProfile.this, 0).setResultCallback(new ImagePicker.ResultCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        File file;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            file = new File(uri.getPath());
                        } else {
                            file = new File(uri.getPath());
                        }

                        // The preview loads from the local file before any upload, so the new
                        // image shows even if the upload later fails.
                        Picasso.with(MyProfile.this).load(file)
                                .placeholder(R.drawable.ic_camera_alt_black_24dp)
                                .error(R.drawable.ic_camera_alt_black_24dp).into(profileImage);

                        // From here on, each outcome below, or the upload's network callbacks, has
                        // to dismiss this dialog.
                        showProgressDialog(MyProfile.this);
                        boolean conv_stat = saveImageAsPng(file);
                        if (!conv_stat) {
                            dismissProgressDialog();
                        } else {
                            if (photoFile == null) {
                                dismissProgressDialog();
                                showErrorDialog(MyProfile.this, "Image Not Found", R.drawable.error);
                            } else {
                                // The upload completes asynchronously, and its callbacks dismiss
                                // the dialog and report the result.
                                uploadProfilePhoto();
                            }
                        }
                    }
                }).setFilePrefix("testImage").setFolder(getResources().getString(R.string.app_name)).setTimestamp(false).setColor(Color.RED).start();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyProfile.this, EditProfile.class);
                startActivity(intent);
            }
        });
    }

    // Re-encodes the picked image as a PNG named after the member id
    private boolean saveImageAsPng(File file) {
        boolean output = false;
        try {
            // Falls back to the data directory when external storage is not mounted.
            File extStorageDirectory = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            String filePath = file.getAbsolutePath();
            // decodeFile returns null for an unreadable file; bitmap.compress then throws, and the
            // catch below turns that into a false result.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);

            // The target is <storage>/<ApiConfig.getAppName()>/<ResponseHandler.getMemberId()>.png. FileOutputStream
            // truncates an existing file, so each pick overwrites the previous one.
            photoFile = new File(extStorageDirectory +"/"+ ApiConfig.getAppName()+"/"+ ResponseHandler.getMemberId() +".png");
            FileOutputStream outStream = new FileOutputStream(photoFile);
            try {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                output = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } finally {
                // Closed in finally, so the file handle is released even when compress throws.
                outStream.close();
            }

            if (output) {
                Toast.makeText(this, "Converting is successfull", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Converting is Unsucessfull", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Facing Problem In File Converion", Toast.LENGTH_SHORT).show();
            return false;
        }
        return output;
    }

    // Sends the saved photo Base64-encoded inside a SOAP request
    private void uploadProfilePhoto() {
        try {
            Bitmap bitmap;
            // Reads the just-written PNG back through the content resolver as a file Uri and
            // decodes it into a fresh bitmap for encoding.
            InputStream photoStream = getContentResolver().openInputStream(Uri.fromFile(photoFile));
            try {
                bitmap = BitmapFactory.decodeStream(photoStream);
            } finally {
                if (photoStream != null) {
                    photoStream.close();
                }
            }
            String encodedImage = encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);

            // Connectivity is checked only after encoding, so an offline upload still pays the
            // decode and encode cost before the error dialog.
            if (!isNetworkConnected(MyProfile.this)) {
                dismissProgressDialog();
                showErrorDialog(MyProfile.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                // Request body: type MPU, trimmed mobile number and SMS password, member code and
                // the Base64 image, all inside MRREQ.
                String msgStr = "<MRREQ><REQTYPE>MPU</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim()
                        + "</MOBILENO><SMSPWD>" + ResponseHandler.getSmsPassword().trim() + "</SMSPWD><MCODE>" + ResponseHandler.getMemberCode() + "</MCODE><IMG>" + encodedImage
                        + "</IMG></MRREQ>";

                BasePage bp = new BasePage();
                // Wraps the request in a SOAP envelope for the MemberPhotoUpload operation.
                msgStr = bp.buildSoapEnvelope(msgStr, "MemberPhotoUpload");

                // Posted as raw bytes with the SOAP 1.2 content type; getBytes uses the platform
                // default charset, which is UTF-8 on Android.
                AndroidNetworking.post("https://www.recharge-portal.example/mRechargeWSA/Service.asmx").setContentType("application/soap+xml")
                        .addByteBody(msgStr.getBytes())
                        .setTag("MemberPhotoUpload")
                        .setPriority(Priority.HIGH)
                        .build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String s) {
                        dismissProgressDialog();
                        // An empty reply carries no status, so it is shown as a generic error.
                        if (s.isEmpty()) {
                            showErrorDialog(MyProfile.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        } else {
                            try {
                                // The JSON reply is cut out of the SOAP text from the first "{" to
                                // the last "}". For example, "<R>{\"MRRESP\":{\"STCODE\":0}}</R>"
                                // yields "{\"MRRESP\":{\"STCODE\":0}}". With no brace, indexOf
                                // returns -1, substring throws, and the catch shows the generic
                                // error.
                                s = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
                                JSONObject object = new JSONObject(s);
                                object = object.getJSONObject("MRRESP");
                                // STCODE 0 shows the server's STMSG with the success icon; any
                                // other code shows it with the error icon.
                                if (object.getInt("STCODE") == 0) {
                                    showErrorDialog(MyProfile.this, object.getString("STMSG"), R.drawable.success);
                                } else {
                                    showErrorDialog(MyProfile.this, object.getString("STMSG"), R.drawable.error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(MyProfile.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        dismissProgressDialog();

                        // A zero error code means no HTTP response was received, so the code and
                        // body are logged only when the server answered.
                        if (anError.getErrorCode() != 0) {
                            Log.d("Dorin", "onError errorCode : " + anError.getErrorCode());
                            Log.d("Dorin", "onError errorBody : " + anError.getErrorBody());
                        }
                        Log.d("Dorin", "onError errorDetail : " + anError.getErrorDetail());
                        showErrorDialog(MyProfile.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer; drawerLayout may be null on this screen.
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(GravityCompat.START))) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(MyProfile.this, settingList.class);
            // CLEAR_TOP brings an existing settingList to the front and removes any activities
            // above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recharge-status menu is offered only when the user level reaches the threshold;
        // otherwise only sign-out is shown.
        if (com.norvalia.AppGlobals.userLevel >= com.norvalia.AppGlobals.rechargeStatusLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_signout:
                signOut(MyProfile.this);
                break;
            case R.id.action_recharge_status:
                loadLastRecharge(MyProfile.this);
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown ids, so no selection is passed on to
        // other handlers.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the activity's window when the screen
        // leaves the foreground.
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
