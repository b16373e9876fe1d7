/*
 * A chat screen backed by the local database and a remote service. On creation it loads the stored
 * rows for the current mobile number into the messages list, which ChatAdapter shows. A typed
 * message is added to the list, saved to the database and then sent through ChatRequestLoader; the
 * reply arrives in sendWhatsappListener and is added as a SELF message. While the activity is
 * resumed, pollRunnable starts a MessageListLoader fetch and then reschedules itself every
 * refreshInterval milliseconds, adding each fetched message. onPause, onStop and onDestroy remove
 * the pending runs. Once the adapter exists, each change to the messages list is followed by
 * notifyDataSetChanged so the ListView stays in step.
 */
package com.obnoria;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.data.MessageData;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.MessageListListener;
import com.norvalia.model.ChatMessage;
import com.norvalia.model.MessageStatus;
import com.norvalia.types.ChatSender;
import com.norvalia.request.ChatRequestLoader;
import com.norvalia.request.MessageListLoader;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.ChatAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.widget.SizeNotifierRelativeLayout;

import java.util.ArrayList;
import java.util.Date;

/**
 * onSizeChanged is empty, so registering as the layout's size listener has no visible effect.
 */
public class Chat_main_Activity extends AppCompatActivity implements SizeNotifierRelativeLayout.SizeChangeListener {
    private ListView chatListView;
    private EditText messageInput;
    private ArrayList<ChatMessage> messages;
    private ChatAdapter adapter;
    private ImageView sendButton;
    DatabaseHelper messageStore;
    BaseActivity baseActivity;
    /**
     * Parsed when the activity object is built; non-numeric text makes Long.parseLong throw
     * NumberFormatException during construction. The value is the delay in milliseconds handed to
     * postDelayed.
     */
    long refreshInterval = Long.parseLong(com.norvalia.model.ResponseHandler.getRefreshInterval());

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_main);
        // The instanceof test keeps an existing CrashHandler in place instead of installing a new
        // one each time onCreate runs.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(com.norvalia.model.ResponseHandler.getChatTitle());
        messageStore = new DatabaseHelper(this);
        baseActivity = new BaseActivity();
        // Writes a static field on ScreenHelper, so other code reading it sees the height measured
        // here.
        ScreenHelper.statusBarHeight = getStatusBarHeight();
        messages = new ArrayList<ChatMessage>();
        chatListView = (ListView)findViewById(R.id.chat_list_view);
        messageInput = (EditText)findViewById(R.id.chat_edit_text1);
        sendButton = (ImageView)findViewById(R.id.enter_chat1);
        // Runs before the adapter is built, so the restored rows are already in the list the
        // adapter gets and no notify call is needed.
        loadSavedMessages();
        adapter = new ChatAdapter(messages,this);
        chatListView.setAdapter(adapter);
        messageInput.setOnKeyListener(keyListener);
        sendButton.setOnClickListener(clickListener);
        messageInput.addTextChangedListener(textWatcher);
        SizeNotifierRelativeLayout rootLayout = (SizeNotifierRelativeLayout)findViewById(R.id.chat_layout);
        rootLayout.sizeChangeListener = this;
    }

    /**
     * Handles only the key-down of Enter and returns true so the key is consumed; key-up, other
     * keys and other views fall through with false.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // If the event is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                EditText editText = (EditText)v;
                // The input is cleared even when the event's view is not messageInput.
                if(v == messageInput) sendMessage(editText.getText().toString(), ChatSender.OTHER);
                messageInput.setText("");

                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(v == sendButton) sendMessage(messageInput.getText().toString(), ChatSender.OTHER);

            messageInput.setText("");
        }
    };

    /**
     * Text that is empty after trim is dropped, so "   " neither appears nor is stored. The
     * database row always records ChatSender.OTHER.toString(), and loadSavedMessages reads that
     * text back with ChatSender.valueOf.
     */
    private void sendMessage(String msg, ChatSender MyType) {
        if (msg.trim().length() == 0)
            return;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setStatus(MessageStatus.SENT);
        chatMessage.setMessage(msg);
        chatMessage.setUserType(MyType);
        chatMessage.setTime(new Date().getTime());
        messages.add(chatMessage);
        // The list entry has status SENT, while rows reloaded from the database come back as
        // DELIVERED.
        adapter.notifyDataSetChanged();
        messageStore.insertChatMessage(DatabaseHelper.CHAT_TABLE,com.norvalia.model.ResponseHandler.getMobileNumber(),ChatSender.OTHER.toString(),msg, BasePage.currentTimestamp());
        // Exceptions here are printed, logged to Crashlytics and followed by a fresh CrashHandler;
        // the message stays in both the list and the database.
        try {
            sendWhatsAppRequest(msg);
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    /**
     * afterTextChanged runs after onTextChanged, so for non-empty text the active icon set there
     * replaces the plain icon set in onTextChanged.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() == 0) sendButton.setImageResource(R.drawable.ic_chat_send);
            else sendButton.setImageResource(R.drawable.ic_chat_send_active);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            if(!messageInput.getText().toString().equals("")){
                sendButton.setImageResource(R.drawable.ic_chat_send);
            }
        }
    };

    /**
     * Uses the platform "status_bar_height" dimension. getIdentifier returns 0 when it is absent,
     * and the result then stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Only rows whose MobileNumber equals the current number are shown, marked DELIVERED. Only
     * NumberFormatException is caught here. An unknown ChatSender text makes valueOf throw
     * IllegalArgumentException, which is not caught.
     */
    public void loadSavedMessages()
    {
        Cursor cursor = null;
        try {
            cursor = messageStore.getAllRows(DatabaseHelper.CHAT_TABLE);

            if (cursor != null) {
                 // The count check makes moveToFirst land on a real row before the do-while, which
                 // visits every row exactly once.
                 if(cursor.getCount() > 0)
                 {
                      cursor.moveToFirst();
                      do{
                          String mobile = cursor.getString(cursor.getColumnIndex("MobileNumber"));
                          String type = cursor.getString(cursor.getColumnIndex("UserType"));
                          String msgtext = cursor.getString(cursor.getColumnIndex("Message"));
                          String msgtime = cursor.getString(cursor.getColumnIndex("MsgTime"));
                          // A row whose MobileNumber is null would throw NullPointerException
                          // here, since equals is called on the column value.
                          if(mobile.equals(com.norvalia.model.ResponseHandler.getMobileNumber()))
                          {
                              ChatMessage chatMessage = new ChatMessage();
                              chatMessage.setStatus(MessageStatus.DELIVERED);
                              chatMessage.setMessage(msgtext);
                              chatMessage.setUserType(ChatSender.valueOf(type));
                              chatMessage.setTime(BasePage.parseDateTime(msgtime).getTime());
                              messages.add(chatMessage);
                          }
                      } while(cursor.moveToNext());
                      cursor.close();
                 }
            }
        }catch (NumberFormatException ne)
        {
            System.out.println("NumberFormatException: "+ ne.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Empties the in-memory list and refreshes the view before clearing CHAT_TABLE.
     */
    protected void clearChat()
    {
        messages.clear();
        adapter.notifyDataSetChanged();
        messageStore.clearTable(DatabaseHelper.CHAT_TABLE);
    }

    @Override
    public void onSizeChanged(int keyboardHeight) {

    }

    /**
     * Finishes this screen and restarts HomePage with CLEAR_TOP, so activities above an existing
     * HomePage in the task are removed.
     */
    @Override
    public void onBackPressed() {

        finish();
        Intent homeScreen = new Intent(this, HomePage.class);
        homeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeScreen);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clearchat, menu);
        return true;
    }

    /**
     * Returns true for every item, including ids none of the cases match.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch (id) {
            case R.id.action_clearchat:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set dialog message
                alertDialogBuilder.setTitle(R.string.app_name).setMessage("Do you want to clear chat?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                clearChat();
                            }
                        });

                // create alert dialog
                AlertDialog ad = alertDialogBuilder.create();

                // show it
                ad.show();
                break;
            case R.id.action_help:
                // Sends the literal request text "formats"; the reply is added through
                // sendWhatsappListener like any other reply.
                sendWhatsAppRequest("formats");
                break;
            case R.id.action_signout:
                // Sign-out is a local broadcast with action "drawer_menu" and the logout label as
                // "menu_name"; this activity only sends it.
                Intent logout = new Intent("drawer_menu");
                logout.putExtra("menu_name", getResources().getString(R.string.btn_logout));
                LocalBroadcastManager.getInstance(this).sendBroadcast(logout);
                break;
        }
        return true;
    }

    /**
     * The iRecharge argument is not used; the shown text comes from
     * ResponseHandler.getResponseMessage() and the entry has no status set. The adapter is
     * notified once directly and once more through runOnUiThread.
     */
    private ComplaintListener sendWhatsappListener = new ComplaintListener() {

        @Override
        public void onResponse(String iRecharge) {

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessage(com.norvalia.model.ResponseHandler.getResponseMessage());
            chatMessage.setUserType(ChatSender.SELF);
            chatMessage.setTime(new Date().getTime());
            messages.add(chatMessage);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

    };
    /**
     * Built during activity construction on the main thread, so posted runnables run on the main
     * looper.
     */
    Handler handler = new Handler();


    /**
     * When offline an error dialog is shown and the request text is not kept for a later retry.
     */
    protected void sendWhatsAppRequest(String sReq) {

        if (BaseActivity.isNetworkConnected(Chat_main_Activity.this)) {
            new ChatRequestLoader(Chat_main_Activity.this, sendWhatsappListener, sReq).execute("WhatsAppRequest");
        } else {
            BasePage.showErrorDialog(Chat_main_Activity.this, getResources().getString(R.string.checkinternet),
                    R.drawable.error);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        baseActivity.dismissProgressDialog();
        if (handler != null) {
            // Removing pending runs on pause, and posting again in onResume, limits polling to the
            // time the screen is in the foreground.
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll runs at once; each later poll is scheduled by pollRunnable itself.
        handler.post(pollRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call the superclass
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Each run starts one fetch with the column keys "MSGID", "MSGTEXT" and "MSGDATE"; every
     * returned item is added as a SELF message, timed from its parsed date.
     */
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                MessageListLoader getServlet = new MessageListLoader(Chat_main_Activity.this,new MessageListListener() {
                    @Override
                    public void onMessagesLoaded(ArrayList<MessageData> reportlist) {
                        try {
                            // The list is changed inside runOnUiThread, so the adapter's data is
                            // only modified on the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    for (int index = 0; index < reportlist.size(); index++) {
                                        MessageData msgdata = reportlist.get(index);
                                        ChatMessage chatMessage = new ChatMessage();
                                        chatMessage.setMessage(msgdata.getMessage());
                                        chatMessage.setUserType(ChatSender.SELF);
                                        chatMessage.setTime(BasePage.parseDateTime(msgdata.getMessageDate()).getTime());
                                        messages.add(chatMessage);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        }catch (Exception ex)
                        {ex.printStackTrace(); Crashlytics.logException(ex);}
                    }
                },"MSGID","MSGTEXT","MSGDATE");
                getServlet.execute("GetWhatsAppMessages");
            }catch (Exception ex)
            {ex.printStackTrace(); Crashlytics.logException(ex);}
            // Rescheduling sits outside the try, so polling continues even when starting the
            // loader throws.
            handler.postDelayed(this, refreshInterval);
        }
    };

}
