/*
 * Stand-in for the calling SDK's com.stringee.messaging.listeners.CallbackListener: the result of
 * a chat request. Callers must implement onSuccess; onError does nothing unless overridden.
 */
package com.stringee.messaging.listeners;

import com.stringee.exception.StringeeError;

public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(StringeeError error) {
    }
}
