package com.dorronex.xblpy.activity;

/**
 * Portrait shop page (the manifest fixes its orientation); used when BaseConst.screen_orientation is not 1.
 */
public class ShoppingWebviewV extends ShoppingWebview {
}
