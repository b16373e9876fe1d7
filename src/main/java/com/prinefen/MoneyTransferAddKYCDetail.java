/*
 * Collects a customer's KYC details: an ID proof type chosen from a spinner, the ID value, a pin,
 * a UCN, up to two proof documents and a customer photo, plus a mobile number when opened with
 * "from" set to "MTH". Proof types come from a local database table, or from a network request
 * when the table is empty. Clicking a slot stores its number in proofSlot and shows a PDF/Image
 * choice dialog; onOperatorChosen then launches a picker, and onActivityResult uses proofSlot to
 * route the result. Each picked file is Base64-encoded into the static TransferSessionStore, which
 * also prefills the form for "MTR". On submit, "MTH" uploads the KYC data and resets the form,
 * while other callers get a status result and the activity finishes.
 */
package com.prinefen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.imagepicker.ImagePicker;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.OperatorChoiceListener;
import com.norvalia.callback.IdTypeCallback;
import com.norvalia.data.IdTypeItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.IdTypeListRequest;
import com.prinefen.adapter.ProofTypeAdapter;
import com.prinefen.requests.KycRequest;
import com.prinefen.model.TransferSession;
import com.prinefen.model.TransferSessionStore;

import java.util.ArrayList;

/**
 * Implements OperatorChoiceListener so the PDF/Image choice can be reported back as an action
 * index.
 */
public class MoneyTransferAddKYCDetail extends MoneyTransferHome implements OperatorChoiceListener
{
    EditText mobileField;
    EditText proofValueField;
    EditText pinField;
    EditText ucnField;
    TextInputLayout mobileLayout;
    Button submitButton;
    Spinner proofSpinner;
    ProofTypeAdapter proofAdapter;
    ArrayList<IdTypeItem> proofList;
    DatabaseHelper dbHelper;
    BasePage basePage;
    /**
     * Slot the next picked file belongs to: 1 and 2 are the proof documents, 3 is the customer
     * photo. It is set by the click listeners before a picker opens and read when the result
     * arrives, so it must not change in between.
     */
    int proofSlot;
    ImageView proof1Image;
    ImageView proof2Image;
    ImageView photoImage;
    TextView proof1Label;
    TextView proof2Label;
    TextView proof3Label;
    CheckBox confirmCheckBox;
    /**
     * Static, so the list is shared by every instance of this screen; it is cleared each time a
     * PDF pick starts.
     */
    static ArrayList<String> pdfPaths = new ArrayList<>();
    static ArrayList<String> pdfNames = new ArrayList<>();
    /**
     * Taken from the launching intent's "from" extra; "MTH" and "MTR" select different prefill,
     * validation and submit behaviour.
     */
    String fromScreen = "";
    /**
     * Holds the launching intent only long enough to read "from"; onCreate then replaces it with
     * an empty Intent that carries the status back to the caller.
     */
    Intent resultIntent;
    String mobileNumber = "";
    /**
     * Keeps a PDF pick result while storage permission is requested, so onRequestPermissionsResult
     * can replay it.
     */
    Intent pendingIntent;
    /**
     * Order matters: onOperatorChosen treats action 0 as "PDF" and any other index as "Image".
     */
    CharSequence[] pickerOptions = { "PDF", "Image" };

    /**
     * Resets the form after a successful upload. Images return to the gallery icon on a green
     * background, and file-name labels are hidden. Setting the adapter again returns the spinner
     * to its first item. Data already copied into TransferSessionStore is left untouched here.
     */
    private void clearForm(){
        proof1Label.setVisibility(View.GONE);
        proof2Label.setVisibility(View.GONE);
        proof3Label.setVisibility(View.GONE);
        proof1Image.setVisibility(View.VISIBLE);
        proof2Image.setVisibility(View.VISIBLE);
        photoImage.setVisibility(View.VISIBLE);
        if (fromScreen.equalsIgnoreCase("MTH")) {
            mobileField.setText("");
        }
        proofSpinner.setAdapter(proofAdapter);
        proofValueField.setText("");
        pinField.setText("");
        ucnField.setText("");
        // Resources.getDrawable(int, Theme) exists from API 21 onward, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            proof1Image.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
            proof2Image.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
            photoImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
        } else {
            proof1Image.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
            proof2Image.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
            photoImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
        }

        // Resources.getColor(int, Theme) exists only from API 23, hence this second version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            proof1Image.setBackgroundColor(getResources().getColor(R.color.green, null));
            proof2Image.setBackgroundColor(getResources().getColor(R.color.green, null));
            photoImage.setBackgroundColor(getResources().getColor(R.color.green, null));
        }else {
            proof1Image.setBackgroundColor(getResources().getColor(R.color.green));
            proof2Image.setBackgroundColor(getResources().getColor(R.color.green));
            photoImage.setBackgroundColor(getResources().getColor(R.color.green));
        }
        confirmCheckBox.setChecked(false);
    }

    /**
     * Action 0 opens a document picker filtered to application/pdf. CATEGORY_OPENABLE restricts it
     * to URIs that can be opened as streams. Any other action opens ImagePicker. Both results come
     * back through onActivityResult under separate request codes. A failure to launch, such as no
     * app handling the intent, is only printed.
     */
    @Override
    public void onOperatorChosen(int action) {
        try {
            if (action == 0) {
                pdfPaths.clear();
                pdfNames.clear();
                Intent pdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pdfIntent.setType("application/pdf");
                pdfIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pdfIntent, AppGlobals.pdfRequestCode);
            } else {
                ImagePicker.pickImage(this, AppGlobals.imageRequestCode);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Builds the spinner from the given list and restores the position saved by a previous submit.
     * Position 0 is the spinner default, so only a saved position above 0 is applied.
     */
    public void showProofList(final ArrayList<IdTypeItem> proofList)
    {
        proofAdapter = new ProofTypeAdapter(this, R.layout.listview_raw, proofList);
        proofSpinner.setAdapter(proofAdapter);
        if(TransferSessionStore.getSelectedProofPosition() > 0) {
            proofSpinner.setSelection(TransferSessionStore.getSelectedProofPosition());
        }
    }

    /**
     * Reads proof types from the local table first and builds one IdTypeItem per row from its "ID"
     * and "ProofName" columns. When the cursor is null or empty, it requests the list over the
     * network instead. The callback fills the spinner only when the response status is "0". In
     * either path proofList is the same list the adapter shows, which submit relies on when it
     * indexes proofList by spinner position.
     */
    public void loadProofTypes()
    {
        Cursor cur = dbHelper.getTableData(DatabaseHelper.TABLE_PROOF_LIST);
        proofList=new ArrayList<IdTypeItem>();
        if ((cur != null) && (cur.getCount() > 0))
        {
            // The count check guarantees at least one row, so moving to the first row before the
            // do-while is always valid.
            cur.moveToFirst();
            do{
                String id = cur.getString(cur.getColumnIndex("ProofName"));
                int pid = cur.getInt(cur.getColumnIndex("ID"));
                final IdTypeItem member = new IdTypeItem();
                member.setId(pid);
                member.setProofName(id);
                proofList.add(member);
            } while (cur.moveToNext());
            showProofList(proofList);
        }
        else
        {
            IdTypeListRequest rtCustomer;
            try
            {
                rtCustomer = new IdTypeListRequest(MoneyTransferAddKYCDetail.this, new IdTypeCallback()
                {
                    @Override
                    public void onIdTypeListLoaded(ArrayList<IdTypeItem> output)
                    {
                        if(ResponseHandler.getResponseStatus().equalsIgnoreCase("0"))
                        {
                            proofList = output;
                            showProofList(output);
                        }
                    }
                }, "IDC", "IDN");
                rtCustomer.execute("EKO_GetIDTypeList");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Closes the cursor on both paths; the network request does not use it.
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Routes picker results by request code, then by proofSlot. Each slot's Base64 data and type
     * ("jpeg" or "pdf") go to TransferSessionStore, where submit validation checks them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppGlobals.imageRequestCode) {

            // Returns null when the pick was cancelled or failed; the slot then keeps its previous
            // content.
            Bitmap mImageBitmap = ImagePicker.getPickedImage(this, requestCode, resultCode, data);
            if(mImageBitmap == null){

            }else{
                if(proofSlot == 1){
                    proof1Label.setVisibility(View.GONE);
                    proof1Image.setImageBitmap(mImageBitmap);
                    // Images are stored as JPEG at quality 40 and then Base64-encoded, which keeps
                    // the upload small; the type is recorded as "jpeg".
                    TransferSessionStore.setProof1Data(basePage.encodeBitmapToBase64(mImageBitmap, Bitmap.CompressFormat.JPEG, 40));
                    TransferSessionStore.setProof1Type("jpeg");
                }
                if(proofSlot == 2){
                    proof2Label.setVisibility(View.GONE);
                    proof2Image.setImageBitmap(mImageBitmap);
                    TransferSessionStore.setProof2Data(basePage.encodeBitmapToBase64(mImageBitmap, Bitmap.CompressFormat.JPEG, 40));
                    TransferSessionStore.setProof2Type("jpeg");
                }
                // Slot 3 is the customer photo, so it pairs photoImage with proof3Label.
                if(proofSlot == 3){
                    proof3Label.setVisibility(View.GONE);
                    photoImage.setImageBitmap(mImageBitmap);
                    TransferSessionStore.setPhotoData(basePage.encodeBitmapToBase64(mImageBitmap, Bitmap.CompressFormat.JPEG, 40));
                    TransferSessionStore.setPhotoType("jpeg");
                }
            }
        }else if (requestCode == AppGlobals.pdfRequestCode) {
            // A cancelled document pick normally returns null data, so nothing happens.
            if (data != null) {
                pendingIntent = data;
                // Reading the picked file by path needs READ_EXTERNAL_STORAGE. Without it, the
                // intent is parked in pendingIntent and the permission is requested; both
                // rationale branches issue the same request.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                AppGlobals.pdfRequestCode);

                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                AppGlobals.pdfRequestCode);
                    }
                } else {
                   // Resolves the content URI to a file path and Base64-encodes the whole file.
                   // The display name is read separately, only to label the slot.
                   String path = basePage.encodeFileToBase64(basePage.resolveFilePath(data.getData(),MoneyTransferAddKYCDetail.this));
                   String name = basePage.getFileDisplayName(data.getData(),MoneyTransferAddKYCDetail.this);
                   // A null or empty encoding leaves the slot as it was.
                   if(path == null || path.equalsIgnoreCase("")){

                   }else{
                       if(proofSlot == 1){
                           TransferSessionStore.setProof1Data(path);
                           TransferSessionStore.setProof1Type("pdf");
                           // For a PDF the image is hidden and the label shows the file name,
                           // which also becomes the slot's click target.
                           proof1Image.setVisibility(View.GONE);
                           proof1Label.setVisibility(View.VISIBLE);
                           proof1Label.setText(name);
                       }
                       if(proofSlot == 2){
                           TransferSessionStore.setProof2Data(path);
                           TransferSessionStore.setProof2Type("pdf");
                           proof2Image.setVisibility(View.GONE);
                           proof2Label.setVisibility(View.VISIBLE);
                           proof2Label.setText(name);
                       }
                       if(proofSlot == 3){
                           TransferSessionStore.setPhotoData(path);
                           TransferSessionStore.setPhotoType("pdf");
                           photoImage.setVisibility(View.GONE);
                           proof3Label.setVisibility(View.VISIBLE);
                           proof3Label.setText(name);
                       }
                   }
                }
            }
        }
    }

    /**
     * Marks the KYC details as discarded before leaving. An "MTH" caller gets a plain RESULT_OK;
     * others get RESULT_OK with the cancelled status in resultIntent.
     */
    @Override
    public void onBackPressed() {
        TransferSessionStore.setKycDetailsState(AppGlobals.kycDetailsDiscarded);
        if (fromScreen.equalsIgnoreCase("MTH")) {
            setResult(RESULT_OK);
        }else{
            resultIntent.putExtra("status",AppGlobals.kycStatusCancelled);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Order matters: "from" is read before resultIntent is replaced, and every view is bound
     * before prefill, listeners and loadProofTypes use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_kyc_detail);

        resultIntent = getIntent();
        fromScreen = resultIntent.getStringExtra("from");

        proofList = new ArrayList<>();
        dbHelper = new DatabaseHelper(this);

        resultIntent = new Intent();

        proofValueField = (EditText) findViewById(R.id.edit_proofvalue);
        pinField = (EditText) findViewById(R.id.edit_pin_pwd);
        mobileField = (EditText) findViewById(R.id.edit_mobno);
        ucnField = (EditText) findViewById(R.id.edit_ucn);
        mobileLayout = (TextInputLayout) findViewById(R.id.intMob);

        submitButton = (Button) findViewById(R.id.btn_Submit);
        confirmCheckBox = (CheckBox) findViewById(R.id.mtransferConfirm);
        proofSpinner = (Spinner) findViewById(R.id.spinner_proof);

        proof1Label = (TextView)findViewById(R.id.txt_proof1);
        proof2Label = (TextView)findViewById(R.id.txt_proof2);
        proof3Label = (TextView)findViewById(R.id.txt_proof3);

        proof1Image = (ImageView) findViewById(R.id.proof_1);
        proof2Image = (ImageView) findViewById(R.id.proof_2);
        photoImage = (ImageView) findViewById(R.id.cust_photo);

        proof1Label.setVisibility(View.GONE);
        proof2Label.setVisibility(View.GONE);
        proof3Label.setVisibility(View.GONE);

        basePage = new BasePage();
        // Sets the size ImagePicker applies to picked images before any pick can start.
        ImagePicker.setImageSize(100,100);


        // "MTR" hides the mobile field and refills the form from TransferSessionStore. Stored
        // images are decoded back from Base64, and stored PDFs show their saved file name in the
        // label.
        if (fromScreen.equalsIgnoreCase("MTR")) {
            mobileField.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            if(TransferSessionStore.getProofValue() != null && !TransferSessionStore.getProofValue().isEmpty()){
                proofValueField.setText(TransferSessionStore.getProofValue());
            }
            if(TransferSessionStore.getPin() != null && !TransferSessionStore.getPin().isEmpty()){
                pinField.setText(TransferSessionStore.getPin());
            }
            if(TransferSessionStore.getUcn() != null && !TransferSessionStore.getUcn().isEmpty()){
                ucnField.setText(TransferSessionStore.getUcn());
            }
            if(TransferSessionStore.getUcn() != null && !TransferSessionStore.getUcn().isEmpty()){
                ucnField.setText(TransferSessionStore.getUcn());
            }

            if(TransferSessionStore.getProof1Data() != null && !TransferSessionStore.getProof1Data().isEmpty()){
                if(TransferSessionStore.getProof1Type().equalsIgnoreCase("pdf")){
                    proof1Image.setVisibility(View.GONE);
                    proof1Label.setVisibility(View.VISIBLE);
                    proof1Label.setText(TransferSessionStore.getProof1FileName());
                }else{
                    Bitmap mImageBitmap = basePage.decodeBase64ToBitmap(TransferSessionStore.getProof1Data());
                    if(mImageBitmap != null)
                        proof1Image.setImageBitmap(mImageBitmap);
                }
            }
            if(TransferSessionStore.getProof2Data() != null && !TransferSessionStore.getProof2Data().isEmpty()){
                if(TransferSessionStore.getProof2Type().equalsIgnoreCase("pdf")){
                    proof2Image.setVisibility(View.GONE);
                    proof2Label.setVisibility(View.VISIBLE);
                    proof2Label.setText(TransferSessionStore.getProof2FileName());
                }else{
                    Bitmap mImageBitmap = basePage.decodeBase64ToBitmap(TransferSessionStore.getProof2Data());
                    if(mImageBitmap != null)
                        proof2Image.setImageBitmap(mImageBitmap);
                }
            }
            if(TransferSessionStore.getPhotoData() != null && !TransferSessionStore.getPhotoData().isEmpty()){
                if(TransferSessionStore.getPhotoType().equalsIgnoreCase("pdf")){
                    photoImage.setVisibility(View.GONE);
                    proof3Label.setVisibility(View.VISIBLE);
                    proof3Label.setText(TransferSessionStore.getPhotoFileName());
                }else{
                    Bitmap mImageBitmap = basePage.decodeBase64ToBitmap(TransferSessionStore.getPhotoData());
                    if(mImageBitmap != null)
                        photoImage.setImageBitmap(mImageBitmap);
                }
                // The confirm box is ticked again only when a customer photo was already stored.
                confirmCheckBox.setChecked(true);
            }
        }else if(fromScreen.equalsIgnoreCase("MTH")){
            if (TransferSession.getMobileNumber() != null && !TransferSession.getMobileNumber().equalsIgnoreCase("")) {
                mobileField.setText(TransferSession.getMobileNumber());
            }
        }

        // Each slot has listeners on both its image and its label, because a PDF slot hides the
        // image. Either view sets proofSlot and reopens the PDF/Image choice, so a filled slot can
        // be replaced.
        proof1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proofSlot = 1;
                BasePage.showSingleChoiceDialog(MoneyTransferAddKYCDetail.this, pickerOptions);
            }
        });
        proof2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proofSlot = 2;
                BasePage.showSingleChoiceDialog(MoneyTransferAddKYCDetail.this, pickerOptions);
            }
        });
        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proofSlot = 3;
                BasePage.showSingleChoiceDialog(MoneyTransferAddKYCDetail.this, pickerOptions);
            }
        });
        proof1Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proofSlot = 1;
                BasePage.showSingleChoiceDialog(MoneyTransferAddKYCDetail.this, pickerOptions);
            }
        });
        proof2Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proofSlot = 2;
                BasePage.showSingleChoiceDialog(MoneyTransferAddKYCDetail.this, pickerOptions);
            }
        });
        proof3Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proofSlot = 3;
                BasePage.showSingleChoiceDialog(MoneyTransferAddKYCDetail.this, pickerOptions);
            }
        });


        // Runs after proofSpinner is bound, because showProofList sets its adapter.
        loadProofTypes();
        // For "MTH" the mobile number must be non-empty and exactly 10 characters before it is
        // saved to TransferSession. The remaining checks run in order, and only the first failure
        // is shown. For example, ticked box, spinner at position 0, an ID value entered, only
        // proof 2 and the photo picked: every check passes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromScreen.equalsIgnoreCase("MTH")) {
                    mobileNumber = mobileField.getText().toString();
                    if (mobileNumber.isEmpty() || mobileNumber.equalsIgnoreCase("")) {
                        BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, getResources().getString(R.string.plsentermobno), R.drawable.error);
                        return;
                    } else {
                        if (mobileNumber.length() != 10) {
                            BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                            return;
                        } else {
                            TransferSession.setMobileNumber(mobileNumber);
                        }
                    }
                }
                if(!confirmCheckBox.isChecked()){
                    BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, "Please Tick Confirm Verified", R.drawable.error);
                }else if (proofSpinner.getSelectedItemPosition() < 0) {
                    BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, getResources().getString(R.string.plsselid), R.drawable.error);
                } else if (proofValueField.getText().toString().length() <= 0) {
                    BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, getResources().getString(R.string.plsenteridno), R.drawable.error);
                } else if (TransferSessionStore.getProof1Data().isEmpty() && TransferSessionStore.getProof2Data().isEmpty()) {
                    BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, "Please Select at least one Proof", R.drawable.error);
                }else if (TransferSessionStore.getPhotoData().isEmpty()) {
                    BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, "Please Select Customer Photo", R.drawable.error);
                } else {
                    // Takes the ID from proofList at the spinner's position, which holds because
                    // the adapter was built from that same list.
                    TransferSessionStore.setProofTypeId("" + proofList.get(proofSpinner.getSelectedItemPosition()).getId());
                    TransferSessionStore.setSelectedProofPosition(proofSpinner.getSelectedItemPosition());

                    TransferSessionStore.setProofValue(proofValueField.getText().toString());
                    TransferSessionStore.setPin(pinField.getText().toString());
                    TransferSessionStore.setUcn(ucnField.getText().toString());
                    // Marks the details as saved before either branch below runs.
                    TransferSessionStore.setKycDetailsState(AppGlobals.kycDetailsSaved);


                    // "MTH" uploads straight away, but only after a connectivity check.
                    if (fromScreen.equalsIgnoreCase("MTH")) {
                        try {
                            if (BasePage.isNetworkConnected(MoneyTransferAddKYCDetail.this)) {
                                KycRequest cd = new KycRequest(MoneyTransferAddKYCDetail.this, new ComplaintListener() {
                                    @Override
                                    public void onResponse(String output) {

                                        // Status "0" means success: the progress dialog is closed,
                                        // the server message is shown, the transfer data is
                                        // cleared and the form is reset for the next customer. Any
                                        // other status shows the server message as an error.
                                        if (ResponseHandler.getResponseStatus().equalsIgnoreCase("0")) {
                                            mobileField.requestFocus();

                                            BasePage.dismissProgressDialog();
                                            BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, ResponseHandler.getResponseMessage(), R.drawable.success);
                                            clearTransferData();
                                            clearForm();


                                        } else {
                                            BasePage.dismissProgressDialog();
                                            BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                        }
                                    }
                                });
                                cd.start("EKO_KYCUpload");
                            } else {
                                BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Failures building or starting the request are also reported to
                            // Crashlytics.
                            Crashlytics.logException(ex);
                        }
                    } else {
                        // Other callers get the added status under kycResultCode and collect the
                        // stored details themselves.
                        resultIntent.putExtra("status", AppGlobals.kycStatusAdded);
                        setResult(AppGlobals.kycResultCode, resultIntent);
                        finish();
                    }
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        return true;
    }

    /**
     * Sign out is passed on as a local "drawer_menu" broadcast carrying the logout label; the
     * recharge status item loads the last recharge. True is returned for every item, so no item
     * falls through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_signout) {
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            LocalBroadcastManager.getInstance(MoneyTransferAddKYCDetail.this).sendBroadcast(intent);
        } else if (id == R.id.action_recharge_status) {
            BasePage baseAct = new BasePage();
            baseAct.loadLastRecharge(MoneyTransferAddKYCDetail.this);
        }

        return true;
    }

    /**
     * Only request code 6 is handled; other codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 6: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        // Replays the parked PDF result through onActivityResult, so the
                        // permission-granted branch now encodes the file into the current
                        // proofSlot.
                        onActivityResult(AppGlobals.pdfRequestCode, RESULT_OK, pendingIntent);

                    } catch (Exception e) {
                        BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this,getResources().getString(R.string.error_occured), R.drawable.error);

                        e.printStackTrace();
                    }

                } else {
                    // Without the permission, a PDF cannot be read, so the user is told it is
                    // required.
                    BasePage.buildErrorMessage(MoneyTransferAddKYCDetail.this,"Permission Compulsary", R.drawable.error);

                }
            }

        }
    }



}
