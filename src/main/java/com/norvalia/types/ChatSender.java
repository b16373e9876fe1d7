package com.norvalia.types;

/** Who wrote a chat message; stored as text and read back with valueOf. */
public enum ChatSender {
    SELF, OTHER
}

