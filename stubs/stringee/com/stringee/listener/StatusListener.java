/*
 * Stand-in for the calling SDK's com.stringee.listener.StatusListener: the outcome of a request
 * that returns no data. Callers must implement onSuccess; onError does nothing unless overridden.
 */
package com.stringee.listener;

import com.stringee.exception.StringeeError;

public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(StringeeError error) {
    }
}
