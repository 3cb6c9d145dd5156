/*
 * Enumerates four reminder levels: high, medium, low and never.
 */
package com.torradex.models.enums;

public enum RemindType {
    high,
    medium,
    low,
    never
}
