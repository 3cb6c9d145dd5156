/*
 * Holds one static Profile shared app-wide; it stays null until assigned.
 */
package com.torradex.utils;

import com.torradex.models.home.Profile;

public class Globals {
    public static Profile profile;
}
