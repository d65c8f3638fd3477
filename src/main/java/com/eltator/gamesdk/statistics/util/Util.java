/*
 * Derives a per-install device id string, which LogReportUtils sends with every event.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class Util {
    /**
     * 设备唯一标识：ANDROID_ID，取不到时用保存在SharedPreferences中的UUID
     */
    public static String getDeviceParams(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences("eltator_device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // The UUID is created once and saved with apply, so later calls on the same install return
        // the same value while ANDROID_ID stays empty.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
