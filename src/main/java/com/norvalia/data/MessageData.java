package com.norvalia.data;

/** One chat message from the server; messageDate is "dd-MM-yyyy HH:mm:ss". */
public class MessageData {
    private String message = "";
    private String messageDate = "";

    public void setMessage(String message) { this.message = message; }
    public String getMessage() { return message; }
    public void setMessageDate(String messageDate) { this.messageDate = messageDate; }
    public String getMessageDate() { return messageDate; }
}

