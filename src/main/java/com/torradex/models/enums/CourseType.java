/*
 * Enumerates the four course categories; every Java enum is already Serializable.
 */
package com.torradex.models.enums;

import java.io.Serializable;

public enum CourseType implements Serializable{
    BASIC,
    SPECIALIZED,
    SKILL_ADVANCE,
    ENGLISH_SCHOOL
}
