/*
 * Drives the TWSDK singleton under Robolectric against the inherited mock server, using
 * SdkTestBase's answers, requestsTo, awaitRequest and waitFor to set replies and observe requests.
 * Each test stores canned answers keyed by path, triggers an SDK entry point, then waits for the
 * asynchronous effect before asserting on server requests, listener results, stored orders or UI.
 * Recording plugin classes are named through setParams, and initWithRecordingPlugins must run
 * first in tests that log in or pay, so the plugin log and login listener are in place.
 */
package com.eltator.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServer.parseForm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.a.b.c.a.ProxyListener;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.utils.TWEncryptUtils;
import com.eltator.game.sdk.verify.GetTokenResult;
import com.eltator.gamesdk.callback.LoginForResultListern;
import com.eltator.gamesdk.callbackadapter.ExtraChangedCallBackAdapter;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testsupport.SdkTestBase;

public class TWSDKTest extends SdkTestBase {
    /**
     * Token answer with state 1, userID 7, sdkUserID s7, username player and token tk; extension
     * is itself a JSON string holding openid o1.
     */
    private static final String USER = "{\"state\":1,\"msg\":\"\",\"data\":{\"userID\":7,\"sdkUserID\":\"s7\","
            + "\"username\":\"player\",\"token\":\"tk\",\"extension\":\"{\\\"openid\\\":\\\"o1\\\"}\"}}";
    /**
     * Per-test log of login listener outcomes, as "ok:<token>" or "error:<code>:<msg>".
     */
    private final List<String> loginResults = new ArrayList<>();
    /**
     * Static so that plugin instances, which are built from the class names passed to setParams,
     * can write to it.
     */
    static final List<String> pluginCalls = new ArrayList<>();

    /**
     * User plugin that logs each call into pluginCalls and reports support only for the method
     * name "pay".
     */
    public static class RecordingUser extends TWUserAdapter {
        public RecordingUser(Activity activity) {
        }

        @Override
        public void login() {
            pluginCalls.add("login");
        }

        @Override
        public void logout() {
            pluginCalls.add("logout");
        }

        @Override
        public void exit() {
            pluginCalls.add("exit");
        }

        @Override
        public void submitExtraData(TWUserExtraData extraData) {
            pluginCalls.add("extra:" + extraData.getRoleID());
        }

        @Override
        public boolean isSupportMethod(String methodName) {
            return "pay".equals(methodName);
        }
    }

    /**
     * Pay plugin that logs each pay together with its order ID.
     */
    public static class RecordingPay extends TWPayAdapter {
        public RecordingPay(Activity activity) {
        }

        @Override
        public void pay(TWPayParams params) {
            pluginCalls.add("pay:" + params.getOrderID());
        }
    }

    /**
     * Activity holding an engine player, so a test can count how often the SDK resumes it.
     */
    public static class EngineActivity extends Activity {
        final UnityPlayer player = new UnityPlayer();
    }

    /**
     * Clears the plugin log, names the recording plugins in the SDK parameters, starts an
     * activity, initializes the SDK with it and installs a login listener that writes into
     * loginResults. It returns that activity.
     */
    private Activity initWithRecordingPlugins() throws Exception {
        pluginCalls.clear();
        setParams("user_plugin", RecordingUser.class.getName(), "pay_plugin", RecordingPay.class.getName());
        Activity activity = startActivity();
        TWSDK.getInstance().init(activity);
        TWSDK.getInstance().setLoginForResultListern(new LoginForResultListern() {
            @Override
            public void onError(int code, String msg) {
                loginResults.add("error:" + code + ":" + msg);
            }

            @Override
            public void onSucceed(GetTokenResult result) {
                loginResults.add("ok:" + result.getData().getToken());
            }
        });
        return activity;
    }

    /**
     * Builds an order with the given ID, price 6 and 60 coins.
     */
    private static TWPayParams order(String orderId) {
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setPrice(6);
        params.setCoinNum(60);
        return params;
    }

    @Test
    public void startUpCreatesTheNamedApplicationListenersAndOneLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before the restart below, the one-login helper carries the app ID onelogin_app.
        assertEquals("onelogin_app", TwOneLoginManager.getInstance().getHelper().getAppId());

        Bundle meta = metaData();
        // Contains a leading-dot entry, an empty entry and a class that doesn't exist; the
        // expected event list shows that only ProxyListener is called and the other two cause no
        // failure.
        meta.putString("ELTATOR_APPLICATION_PROXY_NAME", ".ProxyListener,,com.no.such.Listener");
        meta.putString("ELTATOR_ONELOGIN_APPID", "");
        ProxyListener.events.clear();
        // The SDK is reset and the server restarted, so start-up is replayed with the edited
        // metadata.
        reset();
        startServer();
        // Called twice because the expected list holds two attach events, showing that every call
        // is forwarded and not only the first.
        TWSDK.getInstance().onAppAttachBaseContext(app, app);
        TWSDK.getInstance().onAppAttachBaseContext(app, app);
        TWSDK.getInstance().onAppCreate(app);
        TWSDK.getInstance().onAppConfigurationChanged(app, new Configuration());

        assertEquals(Arrays.asList("attach", "attach", "create", "configuration"), ProxyListener.events);
        // With an empty ELTATOR_ONELOGIN_APPID, no one-login helper is created.
        assertNull(TwOneLoginManager.getInstance().getHelper());
    }

    @Test
    public void initFillsBaseInfoAndTheChannelInitResultReachesListeners() throws Exception {
        TWSDK.getInstance().init(startActivity());

        assertEquals("12", TwBaseInfo.gAppId);
        assertEquals("1", TwBaseInfo.gChannelId);
        assertEquals("wx_app", TwBaseInfo.gWXAppId);
        assertEquals("tencent", TwBaseInfo.gTencentMtype);
        // Init reports asynchronously, so the test waits until the first result arrives.
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("1:init success"), results);

        // A later channel result with code 1 reaches listeners with its own message.
        TWSDK.getInstance().onResultByChannel(1, "channel ready");
        assertEquals("1:channel ready", results.get(1));

        // With isAdvanceInitChannel true, the same channel call reports "init success" instead,
        // and the following login is expected under the backup_domain path.
        setParams("isAdvanceInitChannel", "true", "backup_domain", server.url("/backup/").toString());
        TWSDK.getInstance().onResultByChannel(1, "channel ready");
        assertEquals("1:init success", results.get(2));
        TWSDK.getInstance().onLoginResult("abc", "1", false);
        awaitRequest("/backup/user/getToken/");
    }

    @Test
    public void loginExchangesTheSignedTokenAndStoresTheUser() throws Exception {
        initWithRecordingPlugins();
        answers.put("/user/getToken/", json(USER));

        // The second login arrives while the first exchange is in flight and is expected to be
        // dropped, so only one getToken request is recorded.
        TWSDK.getInstance().onLoginResult("abc", "", false);
        TWSDK.getInstance().onLoginResult("dropped", "", false);
        waitFor(() -> !authUsers.isEmpty());

        // clone() reads a copy of the recorded body, which leaves the original buffer unread for
        // later reads.
        Map<String, String> form = parseForm(requestsTo("/user/getToken/").get(0).getBody().clone().readUtf8());
        assertEquals("12", form.get("appID"));
        assertEquals("1", form.get("channelID"));
        assertEquals("abc", form.get("extension"));
        // The sign is the MD5 of "appID=12", "channelID=1" and "extension=abc" joined with no
        // separators, followed by app_key_12.
        assertEquals(TWEncryptUtils.md5("appID=12channelID=1extension=abcapp_key_12"), form.get("sign"));
        assertEquals(1, requestsTo("/user/getToken/").size());
        assertEquals("tk", authUsers.get(0).getToken());
        // assertSame shows the stored user is the very object handed to the auth listeners.
        assertSame(authUsers.get(0), TWSDK.getInstance().getUser());
        assertEquals("s7", TWSDK.getInstance().getSDKUserID());
        assertEquals(Arrays.asList("ok:tk"), loginResults);
        // A successful login is followed by an announcement request carrying userID 7 and by two
        // log reports.
        assertEquals("7", parseForm(awaitRequest("/announcement")).get("userID"));
        waitFor(() -> requestsTo("/log/report").size() == 2);
    }

    @Test
    public void loginOutsideTheMainChannelForcesTheServerCheck() throws Exception {
        initWithRecordingPlugins();
        // With isEltator false, the login goes to /user/lyToken/ with isForceCheck=1.
        setParams("isEltator", "false");

        TWSDK.getInstance().onLoginResult("abc", "", false);

        assertEquals("1", parseForm(awaitRequest("/user/lyToken/")).get("isForceCheck"));
    }

    @Test
    public void loginForTheTencentChannelKeepsTheSessionAndStartsTheFloatView() throws Exception {
        Activity activity = initWithRecordingPlugins();
        answers.put("/user/getToken/", json(USER));
        List<Boolean> tokenResults = new ArrayList<>();
        // Collects the boolean the SDK passes to the token-result callback.
        TWSDK.getInstance().setGetToketResultCallBack(tokenResults::add);

        // For channel "tencent", openid o1 from the answer's extension is kept in the session, and
        // a button labelled with the username is added as the content view's last child.
        TWSDK.getInstance().onLoginResult("abc", "tencent", false);
        waitFor(() -> !authUsers.isEmpty());

        assertEquals(Arrays.asList(true), tokenResults);
        assertEquals("o1", TwBaseInfo.gSessionObj.openid);
        ViewGroup content = activity.findViewById(android.R.id.content);
        Button floatView = (Button) content.getChildAt(content.getChildCount() - 1);
        assertEquals("player", floatView.getText().toString());
    }

    @Test
    public void everyFailedLoginClearsTheFlagSoTheNextOneGoesThrough() throws Exception {
        initWithRecordingPlugins();

        // userID 0 with an empty token counts as failure despite state 1; it is reported as code 1
        // with the fixed message asserted below and a login_error report.
        answers.put("/user/getToken/", json("{\"state\":1,\"data\":{\"userID\":0,\"token\":\"\"}}"));
        TWSDK.getInstance().onLoginResult("abc", "", false);
        waitFor(() -> loginResults.size() == 1);
        assertEquals("error:1:账号异常或不存在", loginResults.get(0));
        assertEquals("login_error", parseForm(awaitRequest("/log/report")).get("event"));

        // state 0 passes the server message through and is expected to show two toasts.
        answers.put("/user/getToken/", json("{\"state\":0,\"msg\":\"sign error\"}"));
        int toasts = ShadowToast.shownToastCount();
        TWSDK.getInstance().onLoginResult("abc", "", false);
        waitFor(() -> loginResults.size() == 2);
        assertEquals("error:0:sign error", loginResults.get(1));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // state 70 is expected to add one more toast.
        answers.put("/user/getToken/", json("{\"state\":70,\"msg\":\"limited\"}"));
        TWSDK.getInstance().onLoginResult("abc", "", false);
        waitFor(() -> loginResults.size() == 3);
        assertEquals(toasts + 3, ShadowToast.shownToastCount());

        // With the dialog flag on, an HTTP 500 becomes code 500 with message "http 500" and shows
        // an alert dialog.
        TWSDK.getInstance().setShowDialogForLoginResultError(true);
        answers.put("/user/getToken/", new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        TWSDK.getInstance().onLoginResult("abc", "", false);
        waitFor(() -> loginResults.size() == 4);
        assertEquals("error:500:http 500", loginResults.get(3));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Four requests and no auth user: each failure let the next login reach the server instead
        // of being dropped as a duplicate.
        assertTrue(authUsers.isEmpty());
        assertEquals(4, requestsTo("/user/getToken/").size());
    }

    @Test
    public void lifecycleReachesEachCallbackOnceAndResumesTheEnginePlayer() {
        List<String> calls = new ArrayList<>();
        // The proxy logs every interface call by name; equals is answered by identity because
        // returning null for a boolean method would throw, and identity lets a repeated
        // registration be recognized.
        TWActivityCallback callback = (TWActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TWActivityCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    calls.add(method.getName());
                    return null;
                });
        TWSDK sdk = TWSDK.getInstance();
        // Registering the same callback twice, then null, must still give one call per lifecycle
        // method, so the duplicate and the null don't add or remove anything.
        sdk.setActivityCallback(callback);
        sdk.setActivityCallback(callback);
        sdk.setActivityCallback(null);
        // setup() drives the activity through create, start and resume before the SDK sees it.
        EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        sdk.init(activity);

        sdk.onActivityResult(1, 2, new Intent());
        sdk.onBackPressed();
        sdk.onCreate(null);
        sdk.onStart();
        sdk.onPause();
        sdk.onResume();
        sdk.onNewIntent(new Intent());
        sdk.onStop();
        sdk.onDestroy();
        sdk.onConfigurationChanged(new Configuration());
        sdk.onRequestPermissionsResult(1, new String[0], new int[0]);
        sdk.onSaveInstanceState(new Bundle());
        sdk.onRestart();
        sdk.onWindowFocusChanged(true);

        assertEquals(Arrays.asList("onActivityResult", "onBackPressed", "onCreate", "onStart", "onPause", "onResume",
                "onNewIntent", "onStop", "onDestroy", "onConfigurationChanged", "onRequestPermissionsResult",
                "onSaveInstanceState", "onRestart", "onWindowFocusChanged"), calls);
        // resumed is 1 after the whole sequence, so only one of these calls resumes the engine
        // player.
        assertEquals(1, activity.player.resumed);
    }

    @Test
    public void extraChangedReachesTheAdapter() {
        List<String> extras = new ArrayList<>();
        // Only onExtraChanged is overridden; the SDK is expected to pass type 3 and data "hud"
        // through unchanged.
        TWSDK.getInstance().setExtraChangedCallBack(new ExtraChangedCallBackAdapter() {
            @Override
            public void onExtraChanged(int extraType, String extraData, Bundle extraHud) {
                extras.add(extraType + ":" + extraData);
            }
        });

        TWSDK.getInstance().extraChanged(3, "hud", new Bundle());

        assertEquals(Arrays.asList("3:hud"), extras);
    }

    @Test
    public void failedMediaReportsAreKeptOnceAndResentUntilTheyGoThrough() throws Exception {
        initWithRecordingPlugins();
        Application app = RuntimeEnvironment.getApplication();
        // Every log report fails with HTTP 500 until this answer is removed.
        answers.put("/log/report", new okhttp3.mockwebserver.MockResponse().setResponseCode(500));

        TWSDK.getInstance().addMediaReportOrderInfoToDBForFail(order("o-1"));
        // Adding the same order twice still stores one row.
        TWSDK.getInstance().addMediaReportOrderInfoToDBForFail(order("o-1"));
        assertEquals(1, OrderDbUtils.getDefault().queryOrderInfoByReportFail(app).size());

        // Advancing the main looper 10 seconds lets the scheduled resend run; it fails, and the
        // row stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("o-1", parseForm(awaitRequest("/log/report")).get("orderID"));
        // Waits until a next task is scheduled, meaning another retry is queued, before checking
        // the row is still there.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != 0);
        assertEquals(1, OrderDbUtils.getDefault().queryOrderInfoByReportFail(app).size());

        // Without the 500 answer the next resend succeeds and removes the row, giving two report
        // requests in total.
        answers.remove("/log/report");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> OrderDbUtils.getDefault().queryOrderInfoByReportFail(app).isEmpty());
        assertEquals(2, requestsTo("/log/report").size());
    }

    @Test
    public void userAndPayPluginsReachTheAdaptersAndAPaidOrderIsCheckedAtLogin() throws Exception {
        initWithRecordingPlugins();
        Application app = RuntimeEnvironment.getApplication();
        TWUserExtraData extra = new TWUserExtraData();
        extra.setRoleID("r1");

        // Each call goes through EltatorUser or EltatorPay to the recording adapters, in this
        // order.
        EltatorUser.getInstance().login();
        EltatorUser.getInstance().logout();
        EltatorUser.getInstance().exit();
        EltatorUser.getInstance().submitExtraData(extra);
        EltatorPay.getInstance().pay(order("o-2"));

        assertEquals(Arrays.asList("login", "logout", "exit", "extra:r1", "pay:o-2"), pluginCalls);
        // isSupport follows the adapter's isSupportMethod, which accepts only "pay".
        assertTrue(EltatorUser.getInstance().isSupport("pay"));
        assertFalse(EltatorUser.getInstance().isSupport("share"));
        // After pay, o-2 is the first stored pay-fail order until it is checked.
        assertEquals("o-2", OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(app).getOrderId());

        answers.put("/user/getToken/", json(USER));
        // After login and five seconds of main looper time, the stored order is sent to
        // /order/check; status 1 yields result 10 "pay success" and removes the row.
        answers.put("/order/check", json("{\"state\":1,\"data\":{\"status\":1}}"));
        TWSDK.getInstance().onLoginResult("abc", "", false);
        waitFor(() -> !authUsers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("o-2", parseForm(awaitRequest("/order/check")).get("orderID"));
        waitFor(() -> results.contains("10:pay success"));
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(app));
    }
}
