/*
 * Enumerates the kinds of downloadable content, from vocabulary through level tests.
 */
package com.torradex.models.enums;

import java.io.Serializable;

public enum DowloadType implements Serializable{
    VOCABULARY,
    SENTENCE,
    CONVERSATION,
    BASIC_TEST,
    VIDEO_CONVERSATION,
    LISTEN_TOEIC,
    TOEIC,
    SPEAKING,
    TEST_LEVEL
}
