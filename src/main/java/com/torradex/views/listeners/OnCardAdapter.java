/*
 * Exposes a card collection's base elevation, size and per-position card views.
 */
package com.torradex.views.listeners;

import android.view.View;

public interface OnCardAdapter {

    int MAX_ELEVATION_FACTOR = 5;

    float getBaseElevation();
    View getCardViewAt(int position);
    int getCount();

}
