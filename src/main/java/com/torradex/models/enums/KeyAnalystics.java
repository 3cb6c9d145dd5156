/*
 * Enumerates the two event keys, register and home_tap, as lower-case constants.
 */
package com.torradex.models.enums;

public enum KeyAnalystics {
    register,
    home_tap
}
