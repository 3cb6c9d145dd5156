/*
 * Names three ad configuration choices as lower-case constants.
 */
package com.torradex.models.enums;

public enum ConfigAdsType {
    google,
    facebook_share,
    local_direct
}
