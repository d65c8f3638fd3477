/*
 * Reads three application meta-data values by fixed keys through TWHttpUtils. Each one returns ""
 * when its key is absent, never null.
 */
package com.eltator.gamesdk.base;

import android.content.Context;

import com.eltator.game.sdk.utils.TWHttpUtils;

public class CommonFunctionUtils {
    public static String getAgentId(Context context) {
        return TWHttpUtils.getStringFromMateData(context, "ELTATOR_AGENT_ID");
    }

    public static String getSiteId(Context context) {
        return TWHttpUtils.getStringFromMateData(context, "ELTATOR_SITE_ID");
    }

    /**
     * 渠道支持的方法，逗号分隔
     */
    public static String getControlType(Context context) {
        return TWHttpUtils.getStringFromMateData(context, "ELTATOR_CONTROL_TYPE");
    }
}
