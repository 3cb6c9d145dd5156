/*
 * Callback delivering an untyped API result tagged with the caller's request code.
 */
package com.torradex.views.listeners;

public interface OnGetApiDataListener {
    void onGetApiData(Object obj, int requestCode);
}
