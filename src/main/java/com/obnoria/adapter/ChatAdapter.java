/*
 * Builds chat rows for a list of ChatMessage objects and picks one of two row layouts by each
 * message's sender. getItemViewType returns the sender's enum ordinal. The list therefore recycles
 * a row only into a row of the same sender type, which is what lets getView cast a recycled view's
 * tag to the matching holder. Each row shows the message text and its time, formatted through the
 * shared DATE_FORMAT.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvalia.model.ChatMessage;
import com.norvalia.types.ChatSender;
import com.obnoria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChatAdapter extends BaseAdapter {
    private ArrayList<ChatMessage> messages;
    private Context context;
    /**
     * The pattern gives day, month, four-digit year and 24-hour time with seconds. It is static,
     * so every ChatAdapter instance formats through this one object.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

    public ChatAdapter(ArrayList<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // The ordinals returned by getItemViewType have to fall within 0 to 1 for this count to
        // cover them.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        return message.getType().ordinal();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its ID, so IDs follow positions rather than messages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        if(message.getType() == ChatSender.SELF){
            // Inflation and holder setup happen only for a fresh row. A recycled row already
            // carries its SelfHolder as the tag, because the view type keeps SELF rows apart from
            // OTHER rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
                SelfHolder holder = new SelfHolder();
                holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                convertView.setTag(holder);
            }
            // This tag lookup serves both paths: the holder just attached to a fresh row, or the
            // one a recycled row already has.
            SelfHolder holder = (SelfHolder) convertView.getTag();
            holder.messageText.setText(message.getMessage());
            holder.timeText.setText(DATE_FORMAT.format(message.getTime()));
        } else if(message.getType() == ChatSender.OTHER){
            // This is the same fresh-row setup as the SELF branch, but with the chat_user2_item
            // layout and an OtherHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);
                OtherHolder holder = new OtherHolder();
                holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                convertView.setTag(holder);
            }
            OtherHolder holder = (OtherHolder) convertView.getTag();
            holder.messageText.setText(message.getMessage());
            holder.timeText.setText(DATE_FORMAT.format(message.getTime()));
        } else {
            return null;
        }
        return convertView;
    }

    private class SelfHolder {
        public TextView messageText, timeText;
    }
    private class OtherHolder {
        public TextView messageText, timeText;
    }
}
