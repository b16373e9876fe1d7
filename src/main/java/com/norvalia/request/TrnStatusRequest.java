/*
 * Requests the receipt file for one transaction number and writes the Base64 content returned to
 * storage. startRequest sets the action, creates a BasePage and shows a progress dialog, and
 * loadReceipt builds the envelope and posts it through the Volley queue. On success the reply
 * gives a file name, type and data: images are saved through BasePage.saveBase64Image and PDFs
 * through saveFile, in each case only when storage write permission is already held. If it is not,
 * permission is requested, and onRequestPermissionsResult later saves the file from the fileId,
 * fileName and fileType kept by the reply, then calls FileCallback.
 */
package com.norvalia.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.FileCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrnStatusRequest extends android.support.v7.app.AppCompatActivity {

    FileCallback callback;
    /**
     * Static fields shared by all instances; fileName and fileType are set by the reply and read
     * again in saveFile and onRequestPermissionsResult.
     */
    public static String action,requestBody,receiptRequest,fileName,transactionNo,fileType,response ="";
    private Context context;
    BasePage basePage;
    JSONObject rootJson,mrResponse;
    /**
     * Holds the Base64 content from the reply's FI key, not an identifier.
     */
    private String fileId;
    /**
     * An instance copy of the transaction number; loadReceipt builds the request from it, so a
     * later constructor call changing the static transactionNo does not affect this request.
     */
    private String trnNo;
    /**
     * Prefixed to this class's error messages; the same code serves as the log tag.
     */
    final String serviceCode = "252";
    /**
     * Stays null until a save succeeds, and it is handed to the callback even when null.
     */
    File savedFile = null;

    public TrnStatusRequest(Context context, FileCallback callback, String transactionNo) {

        this.context = context;
        this.callback = callback;
        this.transactionNo = transactionNo;
        this.trnNo = transactionNo;


    }

    /**
     * Decodes the Base64 text with flags 0 (Base64.DEFAULT), picks external storage when BasePage
     * reports it mounted and the data directory otherwise, and writes the bytes as fileName inside
     * the folder from ApiConfig.
     */
    private File saveFile(String fileId) throws IOException {
        File sdCard;
        System.currentTimeMillis();
        byte[] imageAsBytes = null;

        if(fileId != null) {
            imageAsBytes = Base64.decode(fileId, 0);
        }

        if(basePage.isExternalStorageMounted()) {
             sdCard = Environment.getExternalStorageDirectory();
        } else {
            sdCard = Environment.getDataDirectory();
        }

        File dir = new File(sdCard.getAbsoluteFile() + "/" + ApiConfig.getFolderName() );
        if (!dir.exists()) {
            // A failed mkdirs is tried once more and not reported; any remaining problem surfaces
            // when the output stream opens.
            if (!dir.mkdirs()) {
                dir.mkdirs();
            }
        }

        File file = new File(sdCard.getAbsoluteFile() + "/" + ApiConfig.getFolderName() + "/" + fileName);

        // Rejects names that resolve outside the folder: a fileName of "../x.pdf" canonicalises to
        // the parent directory, fails the prefix test and raises IOException before anything is
        // written.
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }

        // Any earlier file of the same name is removed, so the saved file holds only this reply's
        // bytes.
        if (file.exists())
            file.delete();

        String fullPath = dir.getAbsolutePath() + "/" + fileName;

        FileOutputStream os = new FileOutputStream(fullPath);

        // The finally block closes the stream even when write or flush throws; the exception still
        // reaches the caller.
        try {
            os.write(imageAsBytes);
            os.flush();
        } finally {
            os.close();
        }


        return file;

    }

    /**
     * Must run before loadReceipt, which dereferences basePage and switches on action.
     */
    public void startRequest(String param) {

        this.action = param;
        basePage = new BasePage();

        basePage.showProgressDialog(context);

        loadReceipt();
    }

    /**
     * Maps the action to one of two receipt request codes. An unknown action leaves uri at -1, no
     * case matches, and receiptRequest keeps the previous value of the shared static field.
     */
    protected void loadReceipt() {
        int uri;
        uri=-1;

        switch (action){

            case "GetTopupRequestReceipt":
                uri = 0;
                break;

            case "GetOfflineTransactionReceipt":
                uri = 1;
                break;
        }

        switch (uri) {

            case 0:
            

                // Both receipt kinds send trnNo; only the request code differs.
                receiptRequest = RequestBuilder.buildReceiptRequest("GTRR", trnNo);

                break;

            case 1:

                receiptRequest = RequestBuilder.buildReceiptRequest("OFFTRNREC", trnNo);

                break;

        }

        requestBody=basePage.buildSoapEnvelope(receiptRequest,action);
        // A final copy, so getBody can use it from the anonymous class and still sends this body
        // if the static requestBody changes later.
        final String body = requestBody;

        try {

            String url=ApiConfig.getBaseUrl() + "service.asmx";

            // prepare the Request
            StringRequest strReq =  new StringRequest(Request.Method.POST,url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String result) {
                            Log.d("252", result.toString());
                            // Cancelling request
                            AppController.getInstance().getRequestQueue().cancelAll("TrnStatus_Req");
                            response=result;

                            if(response!=null && !response.isEmpty()){

                                try {

                                    // Parses from the first '{' to the last '}' inclusive; a reply
                                    // without braces makes substring throw into the generic catch.
                                    rootJson = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    String status = mrResponse.getString("STCODE");
                                    ResponseHandler.setStatusCode(status);

                                    if (status.equals("0")) {

                                        JSONObject stMesgObj = mrResponse.getJSONObject("STMSG");

                                        // FN, FT and FI are all required; a missing key throws a
                                        // JSONException, and the catch below shows the error
                                        // dialog.
                                        fileName = stMesgObj.getString("FN");
                                        fileType= stMesgObj.getString("FT");
                                        fileId= stMesgObj.getString("FI");

                                        // The type must include its leading dot and is compared
                                        // without regard to case. Any other type saves nothing,
                                        // and the callback receives a null file.
                                        if(fileType.equalsIgnoreCase(".jpeg") || fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".png")) {
                                            try {
                                                int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(
                                                        context,
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                                // Request code 1 here marks an image save, and code
                                                // 2 in the PDF branch marks a PDF save;
                                                // onRequestPermissionsResult switches on these
                                                // codes.
                                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                                    // Both branches make the same request, so a
                                                    // rationale is never shown.
                                                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context,
                                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                1);

                                                    } else {

                                                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context,
                                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                1);


                                                    }
                                                } else {


                                                    savedFile = basePage.saveBase64Image(fileId, fileName, fileType);

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                basePage.showErrorDialog(context,serviceCode +"  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                            }


                                        }else if(fileType.equalsIgnoreCase(".pdf")){

                                            try{
                                                int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(
                                                        context,
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context,
                                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                2);

                                                    } else {

                                                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context,
                                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                2);


                                                    }
                                                } else {


                                                    // PDFs use this class's own writer, which places
                                                    // them in the ApiConfig folder under fileName.
                                                    savedFile = saveFile(fileId);

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                basePage.showErrorDialog(context,serviceCode +"  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                            }

                                        }


                                    }else{
                                        // On a non-zero status only the message is stored, and the
                                        // callback receives savedFile unchanged.
                                        ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));

                                    }

                                    // Also reached right after a permission request, so the
                                    // callback then gets a null file and may be called a second
                                    // time from onRequestPermissionsResult.
                                    basePage.dismissProgressDialog();
                                    callback.onFileLoaded(savedFile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,serviceCode +"  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,serviceCode +"  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                                    }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("252", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    String message=basePage.buildErrorMessage(context,"252",error);
                    basePage.showErrorDialog(context,message,R.drawable.error);
                }
            })

            {

                @Override
                public byte[] getBody() {
                    return body.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }


          };

            // One retry, so a post that times out may be sent twice.
            strReq.setRetryPolicy((new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0F)));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq,"TrnStatus_Req");

        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Finishes a save that waited for permission, using the file fields the reply stored. Code 1
     * saves an image and code 2 a PDF; an empty grantResults array, as when the prompt is
     * dismissed, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        savedFile = basePage.saveBase64Image(fileId, fileName, fileType);

                        basePage.dismissProgressDialog();
                        callback.onFileLoaded(savedFile);
                    }catch (Exception e){
                        // If the save throws, only the error dialog is shown and the callback is
                        // not called.
                        basePage.showErrorDialog(context,serviceCode +"  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {

                    // On denial only the error dialog appears; the callback is not called again.
                    basePage.showErrorDialog(context,"Permission Compulsary for Image Save" , R.drawable.error);

                }

                return;


            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {

                            savedFile = saveFile(fileId);

                            basePage.dismissProgressDialog();
                            callback.onFileLoaded(savedFile);
                        }catch (Exception e){
                            basePage.showErrorDialog(context,serviceCode +"  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                            e.printStackTrace();
                        }


                } else {

                    basePage.showErrorDialog(context,"Permission Compulsary for PDF Save" , R.drawable.error);
                }
                return;


        }
    }

}
