/*
 * The SDK wrappers pass one of these first to BasicService.log, using i for progress and w for SDK
 * alerts.
 */
package com.norvomex.main.basiclibrary;

/**
 * Log levels for BasicService.log; each name is the LogUtil method it calls.
 */
public enum LogType {
    i, d, w, e
}
