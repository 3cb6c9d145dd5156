/*
 * Enumerates the lesson categories, with separate kinds for TOEIC theory and TOEIC practice.
 */
package com.torradex.models.enums;

import java.io.Serializable;

public enum LessonType implements Serializable {
    LEARN_PLAY,
    MY_VOCAL,
    SKILL_ADVANCE,
    BASIC,
    SPECIALIZED,
    ENGLISH_SECONDARY_SCHOOL,
    ENGLISH_HIGH_SCHOOL,
    TOEIC_THEORY,
    TOEIC_PRACTICE
}
