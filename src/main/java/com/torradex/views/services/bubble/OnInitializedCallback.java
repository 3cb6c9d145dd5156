/*
 * A callback interface with one method taking no arguments and returning nothing.
 */
package com.torradex.views.services.bubble;

public interface OnInitializedCallback {
  void OnInitialized();

}
