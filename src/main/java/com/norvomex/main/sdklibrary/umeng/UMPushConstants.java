/*
 * Holds static string keys, secrets and IDs for analytics and push setup. UMInitSDKHelper reads
 * APP_KEY in both preInit and init. As compile-time constants, these values are inlined into the
 * classes that read them.
 */
package com.norvomex.main.sdklibrary.umeng;

public class UMPushConstants {
    public static final String APP_MASTER_SECRET = "YOUR_UMENG_APP_MASTER_SECRET";
    public static final String CHANNEL = "Umeng";

    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final String MESSAGE_SECRET = "";

    public static final String MEI_ZU_ID = "YOUR_MEIZU_APP_ID";
    public static final String MEI_ZU_KEY = "YOUR_MEIZU_APP_KEY";

    public static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";


    public static final String MI_ID = "YOUR_XIAOMI_APP_ID";
    public static final String MI_KEY = "YOUR_XIAOMI_APP_KEY";
}
