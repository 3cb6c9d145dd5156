/*
 * Declares an empty class with no fields or methods.
 */
package com.torradex.views.widgets;

public class KeyboardScrollView {}
