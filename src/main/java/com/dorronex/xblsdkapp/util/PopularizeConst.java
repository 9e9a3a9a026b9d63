package com.dorronex.xblsdkapp.util;

/**
 * Shared state of the recommend page screens.
 */
public class PopularizeConst {
    /** Set by PopularizeHActivity once it is created: the recommend page runs in landscape. */
    public static boolean isLandscapeScreen = false;
}
