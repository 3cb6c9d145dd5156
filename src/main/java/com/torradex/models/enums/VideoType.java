/*
 * Enumerates three video categories: news, music and movie.
 */
package com.torradex.models.enums;

public enum VideoType {
    news,
    music,
    movie

}
