/*
 * Resumes a Unity or Cocos2d-x player that an Activity holds, finding it by reflection.
 * resumePlayer loads the engine class by name and walks the activity's class and then each
 * superclass. For every non-null field whose type is that class or a subtype, it calls the named
 * method with no arguments.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * 游戏引擎存在时恢复它的播放器；引擎类不存在时什么也不做
 */
public class SafeLibUtil {
    public static void resumeUnityPlayer(Activity activity) {
        resumePlayer(activity, "com.unity3d.player.UnityPlayer", "resume");
    }

    public static void resumeCocos2dx(Activity activity) {
        resumePlayer(activity, "org.cocos2dx.lib.Cocos2dxGLSurfaceView", "onResume");
    }

    private static void resumePlayer(Activity activity, String playerClassName, String resumeMethod) {
        if (activity == null) {
            return;
        }
        Class<?> playerClass;
        try {
            playerClass = Class.forName(playerClassName);
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            for (Class<?> clazz = activity.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    if (playerClass.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Object player = field.get(activity);
                        if (player != null) {
                            playerClass.getMethod(resumeMethod).invoke(player);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("resume " + playerClassName + " fail : " + e);
        }
    }
}
