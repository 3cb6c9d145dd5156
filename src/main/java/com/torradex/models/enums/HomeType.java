/*
 * Enumerates the home sections that a HomePersonal entry can belong to.
 */
package com.torradex.models.enums;

public enum HomeType {
    personal,
    basic,
    specialized,
    skill_advance,
    secondary_school,
    high_school,
    toeic
}
