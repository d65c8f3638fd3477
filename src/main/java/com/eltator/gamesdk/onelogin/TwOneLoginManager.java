/*
 * Lazily created singleton that owns one Helper, which only records an appId and logs it. Call
 * init before getHelper, because getHelper returns null until then. Repeated init calls keep the
 * existing Helper and the appId it stored.
 */
package com.eltator.gamesdk.onelogin;

import android.app.Application;

import com.eltator.gamesdk.utils.LogUtil;

/**
 * 一键登录：只保存运营商一键登录服务的appId，服务本身不在本工程内
 */
public class TwOneLoginManager {
    private static TwOneLoginManager instance;
    private Helper helper;

    public static TwOneLoginManager getInstance() {
        if (instance == null) {
            instance = new TwOneLoginManager();
        }
        return instance;
    }

    public void init() {
        if (helper == null) {
            helper = new Helper();
        }
    }

    public Helper getHelper() {
        return helper;
    }

    public static class Helper {
        private String appId;

        public void init(Application application, String appId) {
            this.appId = appId;
            LogUtil.d("one login init, appId = " + appId);
        }

        public String getAppId() {
            return appId;
        }
    }
}
