/*
 * Click callback carrying an untyped payload, such as a row position.
 */
package com.torradex.views.listeners;

public interface OnItemClickListener {
    void onItemClick(Object obj);
}
