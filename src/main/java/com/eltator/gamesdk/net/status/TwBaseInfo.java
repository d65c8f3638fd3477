/*
 * Static fields shared across the SDK. LogReportUtils reads gAppId and gChannelId from here, and
 * each field stays null until it is assigned.
 */
package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

/**
 * 全局信息，由TwConnectSDK.init填充
 */
public class TwBaseInfo {
    public static Context gContext;
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static String gTencentMtype;
    public static String gWXAppId;
    public static String gQQAppId;
    public static int gTencentLoginType;
    public static LoginReturn gSessionObj;
}
