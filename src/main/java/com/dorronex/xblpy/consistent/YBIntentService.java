/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dorronex.xblpy.consistent;

public class YBIntentService {
}
