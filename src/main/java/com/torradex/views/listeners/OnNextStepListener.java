/*
 * Callback telling the host to move on to the next step.
 */
package com.torradex.views.listeners;

public interface OnNextStepListener {
    public void onNextStep();
}
