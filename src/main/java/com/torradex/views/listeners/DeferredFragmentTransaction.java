/*
 * A fragment transaction held back until the activity has resumed; BaseActivity commits the
 * queued ones in onPostResume.
 */
package com.torradex.views.listeners;

public abstract class DeferredFragmentTransaction {

    public abstract void commit();
}
