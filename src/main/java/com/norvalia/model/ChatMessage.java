/*
 * Holds one chat message: its text, a MessageStatus, the sending side as a ChatSender, and a long
 * time. Status and sender start as null, so readers must check them before use. getType returns
 * the sender.
 */
package com.norvalia.model;

import com.norvalia.types.ChatSender;

public class ChatMessage {
    private MessageStatus status = null;
    private String message = "";
    private ChatSender userType = null;
    private long time = 0;

    public void setStatus(MessageStatus status) { this.status = status; }
    public MessageStatus getStatus() { return status; }
    public void setMessage(String message) { this.message = message; }
    public String getMessage() { return message; }
    public void setUserType(ChatSender userType) { this.userType = userType; }
    public ChatSender getType() { return userType; }
    public void setTime(long time) { this.time = time; }
    public long getTime() { return time; }
}

