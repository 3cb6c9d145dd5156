/*
 * Process-wide holder of the current hover theme. init creates the single instance only on its
 * first call, and later calls are ignored. getInstance throws until init has run. setTheme swaps
 * the theme in place for every holder of the instance.
 */
package com.torradex.views.widgets.bublechat.theming;

public class HoverThemeManager implements HoverThemer {

  private static HoverThemeManager sInstance;

  private HoverTheme mTheme;

  public static synchronized void init(final HoverTheme defaultTheme) {
    if (sInstance == null) {
      sInstance = new HoverThemeManager(defaultTheme);
    }
  }

  public static synchronized HoverThemeManager getInstance() {
    if (sInstance == null) {
      throw new RuntimeException(
          "Cannot obtain HoverThemeManager before calling init().");
    } return sInstance;
  }

  /**
   * Instances made directly here are separate from the one that getInstance returns.
   */
  public HoverThemeManager(final HoverTheme initialTheme) {
    setTheme(initialTheme);
  }

  public HoverTheme getTheme() {
    return mTheme;
  }

  @Override
  public void setTheme(final HoverTheme theme) {
    mTheme = theme;
  }
}
