/*
 * Delivers the loaded chat MessageData entries to the caller as a list.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.data.MessageData;

public interface MessageListListener {
    void onMessagesLoaded(ArrayList<MessageData> messages);
}

