/*
 * Delivers a loaded list of plain strings to the caller.
 */
package com.norvalia.listener;

import java.util.ArrayList;

public interface StringListListener {
    void onResult(ArrayList<String> items);
}

