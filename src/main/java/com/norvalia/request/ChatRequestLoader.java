package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.ResourceIds;
import com.norvalia.callback.ComplaintListener;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.ResponseHandler;
import com.norvalia.types.ChatSender;

import org.json.JSONObject;

/**
 * Sends a chat request and reports the STCODE to a ComplaintListener. The reply text is left in
 * ResponseHandler.
 */
public class ChatRequestLoader {

    public static String encryptedSession;
    public static String encodedPayload;
    public static String requestType;
    public static String requestBody;
    public static String statusCode = "";
    public static String message;
    public static String lastResponse = "";

    private Context context;
    DatabaseHelper helper;
    ComplaintListener listener;
    BasePage page;


    /**
     * The session passed here is stored statically and is encrypted only for WhatsAppRequest.
     */
    public ChatRequestLoader(Context context, ComplaintListener listener, String session) {
        this.context = context;
        this.listener = listener;
        encryptedSession = session;
    }

    protected void sendRequest() {

        // only the WhatsApp request carries a freshly encrypted session
        if (requestType.equals("WhatsAppRequest")) {
            encodedPayload = RequestBuilder.encryptSession(encryptedSession);
        }

        // encodedPayload is static, so other request types send whatever value it last held.
        requestBody = page.buildSoapEnvelope(encodedPayload, requestType);

        try {

            final String url = ApiConfig.getBaseUrl() + "service.asmx";

            final com.a.a.a.l jsonObjectRequest = new com.a.a.a.l(
                    1, url, new com.a.a.o.b_2<String>() {

                @Override
                public void a(String response) {
                    Log.d("621", response.toString());

                    AppController.getInstance().getRequestQueue()
                            .a("Chat_Req");

                    lastResponse = response;

                    JSONObject jsonObject;

                    // A null or empty response calls neither the listener nor the error dialog.
                    if (lastResponse != null && !lastResponse.isEmpty()) {

                        try {
                            // Parses only the text from the first "{" to the last "}". With no
                            // brace, substring throws and the catch shows error 621.
                            jsonObject = new JSONObject(lastResponse.substring(
                                    lastResponse.indexOf("{"),
                                    lastResponse.lastIndexOf("}") + 1));
                            Log.d("jsonObject asynctask2", "" + jsonObject);

                            JSONObject resultObject = jsonObject.getJSONObject("MRRESP");
                            statusCode = resultObject.getString("STCODE");

                            message = resultObject.getString("STMSG");
                            // Turns each literal backslash-n pair into a real line break. The
                            // 12-character text Line1\nLine2 becomes two lines.
                            message = message.replaceAll("\\\\n","\\\n");

                            ResponseHandler.setMessage(message);
                            ResponseHandler.setStatusCode(statusCode);

                            // A row is written for every parsed reply, whatever the status code.
                            // The helper comes from execute.
                            helper.saveChatMessage(DatabaseHelper.TABLE_CHAT,
                                    ResponseHandler.getSessionId(),
                                    ChatSender.SELF.toString(),
                                    ResponseHandler.getUserId(),
                                    BasePage.currentTimestamp()
                            );

                            BasePage.dismissProgressDialog();

                            // The listener gets only the code, and the message stays in
                            // ResponseHandler.
                            listener.onResult(statusCode);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            com.e.a.a_2.a(ex);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,
                                    "621" + "  " + context.getResources()
                                            .getString(ResourceIds.string.error_occured),
                                    ResourceIds.drawable.error
                            );
                        }

                    }

                }
            }, new com.a.a.o.a_2() {

                @Override
                public void a(com.a.a.t error) {
                    com.a.a.u.b("621",
                            "Error: " + error.getMessage());
                    com.e.a.a_2.a(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(context,
                            page.buildErrorMessage(context, "621", error),
                            ResourceIds.drawable.error
                    );
                }
            }) {

                @Override
                public byte[] a() {
                    return requestBody.getBytes();
                }

                @Override
                public String b() {
                    return "application/soap+xml";
                }
            };
            // Adding request to request queue
            jsonObjectRequest.a(new com.a.a.e(AppGlobals.timeout,
                    1,
                    1.0f));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "Chat_Req");

        } catch (Exception e) {
            e.printStackTrace();
            com.e.a.a_2.a(e);
        }
    }



    /**
     * page and helper must be set before sendRequest, because the envelope and the reply handler
     * use them.
     */
    public void execute(String reqType) {
        requestType = reqType;

        page = new BasePage();

        helper = new DatabaseHelper(context);

        sendRequest();
    }


}
