/*
 * Stand-in for the calling SDK's com.stringee.messaging.listeners.ChangeEventListenter (spelled as
 * the SDK spells it): told when a conversation or message is inserted or updated.
 */
package com.stringee.messaging.listeners;

import com.stringee.messaging.StringeeChange;

public interface ChangeEventListenter {

    void onChangeEvent(StringeeChange change);
}
