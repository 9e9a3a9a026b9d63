package com.msa.deviceid;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the phone's device identifier service (the MSA OAID service that the vendor's
 * library libmsaoaidsec talks to). A device is not rebuilt here: this one answers that it is
 * supported and gives ids derived from the device's ANDROID_ID and the asking package.
 */
public class DeviceIdService {

    public interface Callback {
        void onResult(boolean isSupport, String oaid, String aaid, String vaid);
    }

    public static void query(Context context, Callback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            callback.onResult(false, "", "", "");
            return;
        }
        callback.onResult(true, id("oaid", androidId), id("aaid", androidId + context.getPackageName()),
                id("vaid", androidId + context.getPackageName()));
    }

    private static String id(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
