/*
 * Enumerates skill kinds, mixing lower-case constants with an upper-case TOEIC one.
 */
package com.torradex.models.enums;

public enum SkillType {
    vocabulary,
    grammar,
    listen,
    speak,
    read,
    write,
    special_vocabulary,
    simulator,
    listen_converstation,
    TOEIC
}
