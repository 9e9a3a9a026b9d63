/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorronex.xblpy.net;

public class HttpGetConnect {
}
