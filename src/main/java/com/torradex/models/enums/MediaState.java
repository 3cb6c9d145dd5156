/*
 * Enumerates media playback states, with Error and None as extra states.
 */
package com.torradex.models.enums;

import java.io.Serializable;

public enum MediaState implements Serializable{
    Initialized,
    Preparing,
    Pause,
    Start,
    Resume,
    End,
    Error,
    None
}
