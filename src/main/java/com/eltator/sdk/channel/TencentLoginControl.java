/*
 * Wraps the QQ and WeChat login SDKs behind a lazily created singleton. initQqAndQxLogin registers
 * the WeChat API and creates the QQ Tencent instance. doWXLogin and doQQLogin start authorization
 * and create either handle on demand if init was skipped. QQ results come back through
 * onQQActivityResult into the shared BaseUiListener, which on success builds a JSON login payload
 * and hands it to TWSDK.onWXQQLoginResult. WeChat results arrive as a ready string through
 * toGetWXOpenid and go to TWSDK.onLoginResult.
 */
package com.eltator.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentLoginControl implements TencentControlCallBack {
    /**
     * 操作腾讯官方QQ和微信SDK
     */

    public Tencent mTencent;
    /**
     * Public and static, so the single WeChat handle is visible to other classes.
     */
    public static IWXAPI api;
    private static TencentLoginControl mInstance;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static TencentLoginControl getInstance() {
        if (mInstance == null)
            mInstance = new TencentLoginControl();
        return mInstance;
    }

    @Override
    public void initQqAndQxLogin(Activity activity) {
        regToWX(activity);
        getQQInstance(activity);
    }

    //初始化微信SDK
    private void regToWX(Activity activity) {
        // The value read under ELTATOR_WXAPPID is the id passed to registerApp below.
        String wxAppId = TWHttpUtils.getStringFromMateData(activity,"ELTATOR_WXAPPID");//微信APPID
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, TwBaseInfo.gWXAppId, true);
        //将应用的APP_ID注册到微信
        api.registerApp(wxAppId);
    }
    @Override
    public void doWXLogin(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = "wechat_sdk_demo_test";
        // Registers on demand when initQqAndQxLogin was not called first, so api is set before
        // sendReq.
        if (api == null) {
            regToWX(activity);
        }
        //向微信发送请求
        api.sendReq(req);
    }

    @Override
    public void toGetWXOpenid(String results) {//微信登录
        TWSDK.getInstance().onLoginResult(results, TwBaseInfo.gTencentMtype);
    }

    private void getQQInstance(Activity activity) {
        String qqAppId = TwBaseInfo.gQQAppId;
        Log.i("qqlogin", "getQQInstance  qqappid : " + qqAppId);
        mTencent = Tencent.createInstance(qqAppId, activity);
    }

    @Override
    public void onQQActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("qqlogin", "onQQActivityResult  mTencent : " + mTencent);
        // Passing the activity result here routes it to mQQLoginListener, the same listener
        // doQQLogin uses.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
    }

    private IUiListener mQQLoginListener = new BaseUiListener();

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null or empty response is treated as failure and only logged; no result is sent to
            // TWSDK.
            if (null == response) {
                Log.e("qqlogin", "登录失败，返回值为空");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.e("qqlogin", "登录失败，返回值为空");
                return;
            }
            Log.i("qqlogin", "登录成功");
            doComplete(jsonResponse);
        }

        protected void doComplete(JSONObject values) {
            Log.e("qqlogin", "doComplete: ret = " + values.optInt("ret"));
            int ret = values.optInt("ret");
            // Only ret 0 builds and sends the payload. Because optInt defaults to 0, a response
            // without ret also takes this branch. Any other value only shows a toast.
            if (ret == 0) {
                String openid = values.optString("openid");
                String access_token = values.optString("access_token");
                String results = getQqLoginParam(openid, access_token);
                TWSDK.getInstance().onWXQQLoginResult(results, TwBaseInfo.gTencentMtype);
            } else {
                ToastUtils.toastShow(TwBaseInfo.gContext, "QQ授权登录失败！");
            }
        }

        protected String getQqLoginParam(String openid, String access_token) {
            // Side effect: marks the global login type as 1 before building the payload.
            TwBaseInfo.gTencentLoginType = 1;
            JSONObject ext = new JSONObject();
            try {
                ext.put("openid", openid);//openid
                ext.put("access_token", access_token);  //accesstoken
                ext.put("uuid", Util.getDeviceParams(TwBaseInfo.gContext));  //设备唯一标识
                ext.put("agent_id", CommonFunctionUtils.getAgentId(TwBaseInfo.gContext));//agent_id
                ext.put("site_id", CommonFunctionUtils.getSiteId(TwBaseInfo.gContext));  //siteid
                // Same fields as BaseChannelSdk.getThirdLoginParam plus tencent_type, but the
                // device, agent and site values come from TwBaseInfo.gContext. Put errors are
                // printed and the partial JSON is still returned.
                ext.put("tencent_type", "QQ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("qqlogin", "loginParam built for openid = " + openid);
            return ext.toString();
        }

        /**
         * Errors and cancels are only logged; the game receives no result for them.
         */
        @Override
        public void onError(UiError e) {
            Log.e("qqlogin", "onError: " + e.errorDetail);
        }
        @Override
        public void onCancel() {
            Log.i("qqlogin", "onCancel");
        }
    }

    public  void doQQLogin(Activity activity) {
        // Creates the Tencent instance on demand if initQqAndQxLogin was skipped.
        if (mTencent == null) {
            getQQInstance(activity);
        }
        Log.i("qqlogin", "doQQLogin  mTencent : " + mTencent);
        mTencent.login(activity, "all", mQQLoginListener);
    }
}
