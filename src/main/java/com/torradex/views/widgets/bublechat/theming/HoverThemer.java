/*
 * Contract for objects that accept a replacement theme; HoverThemeManager implements it.
 */
package com.torradex.views.widgets.bublechat.theming;

public interface HoverThemer {
  void setTheme(HoverTheme theme);
}
