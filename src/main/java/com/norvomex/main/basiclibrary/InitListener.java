/*
 * HonorService calls this with whether an Application was set. XiaomiService passes the SDK's
 * result straight through.
 */
package com.norvomex.main.basiclibrary;

/**
 * Result of a vendor SDK's initialisation.
 */
public interface InitListener {

    void initResult(boolean result);
}
