/*
 * Callback receiving the path of a downloaded file.
 */
package com.torradex.views.listeners;

public interface OnGetFileDowloadListener {
    void onGetFileDowload(String path);
}
