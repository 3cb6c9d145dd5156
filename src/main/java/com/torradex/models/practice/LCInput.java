/*
 * One correct pair of a link-column exercise: the origin text shown in the first column and the
 * target text it must be linked to in the second. Either side may be empty, in which case that
 * side shows no box. It is held by question models that are passed in a Bundle, so it is
 * Serializable.
 */
package com.torradex.models.practice;

import java.io.Serializable;

public class LCInput implements Serializable {
    private String origin;
    private String target;

    public LCInput(String origin, String target) {
        this.origin = origin;
        this.target = target;
    }

    public String getOrigin() {
        return origin;
    }

    public String getTarget() {
        return target;
    }
}
