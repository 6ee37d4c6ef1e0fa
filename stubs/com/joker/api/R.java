/*
 * Stand-in for Permissions4M (com.joker.api): the resource ids its R class carries; they are the
 * app's own ids, as a library's R ids are in the built app.
 */
package com.joker.api;

public final class R {

    public static final class id {
        public static final int image = com.zendabex.student.R.id.image;
    }
}
