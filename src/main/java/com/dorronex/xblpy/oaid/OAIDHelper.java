/*
 * Wraps one asynchronous DeviceIdService query. getDeviceIds starts it, and its callback forwards
 * the three identifiers and the support flag to the AppIdsUpdater given at construction, with an
 * empty trackIdJson.
 */
package com.dorronex.xblpy.oaid;

import android.content.Context;

import com.msa.deviceid.DeviceIdService;

/**
 * Asks the device's identifier service for the OAID, AAID and VAID and reports them once.
 */
public class OAIDHelper {

    private final AppIdsUpdater appIdsUpdater;

    public OAIDHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        DeviceIdService.query(context, new DeviceIdService.Callback() {
            @Override
            public void onResult(boolean isSupport, String oaid, String aaid, String vaid) {
                // A null updater is allowed; the result is then dropped.
                if (appIdsUpdater != null) {
                    appIdsUpdater.onIdsValid(oaid, aaid, vaid, isSupport, "");
                }
            }
        });
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid, String aaid, String vaid, boolean isSupport, String trackIdJson);
    }
}
