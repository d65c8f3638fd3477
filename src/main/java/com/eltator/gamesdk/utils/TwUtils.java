/*
 * Resolves a resource id by type and name in the app's own package; getIdentifier returns 0 when
 * nothing matches. ContextHolder.init must have run first.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

public class TwUtils {
    /**
     * 按类型和名字查找应用包中的资源id
     */
    public static int addRInfo(String type, String name) {
        Context context = ContextHolder.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
