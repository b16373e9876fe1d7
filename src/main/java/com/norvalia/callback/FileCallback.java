/*
 * Hands the caller a File once it has been loaded.
 */
package com.norvalia.callback;

import java.io.File;

public interface FileCallback {
    void onFileLoaded(File file);
}

