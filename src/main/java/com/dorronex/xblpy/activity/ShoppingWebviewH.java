package com.dorronex.xblpy.activity;

/**
 * Landscape shop page (the manifest fixes its orientation); used when BaseConst.screen_orientation is 1.
 */
public class ShoppingWebviewH extends ShoppingWebview {
}
