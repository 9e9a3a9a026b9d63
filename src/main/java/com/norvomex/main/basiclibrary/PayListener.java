/*
 * XiaomiService sends msg "paid" on success, and otherwise "unpaid:" followed by the result code.
 */
package com.norvomex.main.basiclibrary;

/**
 * Result of a vendor payment: true only when the vendor reports the order paid.
 */
public interface PayListener {

    void payResult(boolean result, String msg);
}
