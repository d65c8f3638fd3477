/*
 * Exercises the channel layer through the TWSDK facade, with GSCPubCommon as the channel whose
 * calls are recorded in channel.calls. Every test starts with account openid 10001, name player
 * and token tok, a started activity and an initialized SDK. login() installs a successful token
 * answer, calls login and waits for the auth user. SDK results arrive in results as
 * "<code>:<message>" strings, and tests wait on them because calls complete asynchronously.
 */
package com.eltator.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdkserver.SdkServer.parseForm;

import android.app.Activity;
import android.content.Intent;

import com.calvalio.pub.GSCPubCommon;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import testsupport.SdkTestBase;

public class TsdkTest extends SdkTestBase {
    /**
     * Token answer like the SDK test's, but with an empty extension.
     */
    private static final String USER = "{\"state\":1,\"data\":{\"userID\":7,\"sdkUserID\":\"s7\","
            + "\"username\":\"player\",\"token\":\"tk\",\"extension\":\"\"}}";
    private GSCPubCommon channel;
    private Activity activity;

    @Before
    public void startGame() {
        channel = GSCPubCommon.getInstance();
        channel.setAccount("10001", "player", "tok", true);
        activity = startActivity();
        TWSDK.getInstance().init(activity);
    }

    private void login() {
        answers.put("/user/getToken/", json(USER));
        EltatorUser.getInstance().login();
        waitFor(() -> !authUsers.isEmpty());
    }

    /**
     * Besides price 6 and 60 coins, sets role r1 named role and an extension whose notifyUrl
     * points at the mock server's /order_sign, where the channel pay is expected to fetch its
     * sign.
     */
    private TWPayParams order(String orderId) {
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setPrice(6);
        params.setCoinNum(60);
        params.setRoleId("r1");
        params.setRoleName("role");
        params.setExtension("{\"notifyUrl\":\"" + server.url("/order_sign") + "\"}");
        return params;
    }

    /**
     * Counts "11:pay fail" results, since one test expects several.
     */
    private long payFails() {
        return results.stream().filter("11:pay fail"::equals).count();
    }

    @Test
    public void channelInitReachesTheGameAndFollowsTheActivityAndAccount() {
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("1:init success"), results);
        // The channel's first recorded call is init with the arguments 1, 12 and 1.
        assertEquals("init:1,12,1", channel.calls.get(0));

        TWSDK.getInstance().onResume();
        TWSDK.getInstance().onStop();
        TWSDK.getInstance().onDestroy();
        channel.invalidateAccount();

        // Resume, stop and destroy map to online, offline and destroy; invalidating the account
        // adds stopHeart and reports "8:logout success".
        assertEquals(Arrays.asList("online", "offline", "destroy", "stopHeart"), channel.calls.subList(1, 5));
        assertEquals("8:logout success", results.get(1));
    }

    @Test
    public void channelLoginBeforeTheInitAnswerFailsOrIsExchangedForAToken() throws Exception {
        // With no account, login fails with code 5; after the account is restored the login
        // succeeds, and init is still called only once in the whole test.
        channel.setAccount(null, null, null, false);
        EltatorUser.getInstance().login();
        waitFor(() -> results.contains("5:login fail"));
        channel.setAccount("10001", "player", "tok", true);
        login();
        assertEquals(1, channel.calls.stream().filter(call -> call.startsWith("init:")).count());

        Map<String, String> form = parseForm(awaitRequest("/user/getToken/"));
        // The extension is JSON built from the account (openid 10001, access_token tok) plus
        // agent_1, site_1 and a non-empty uuid.
        JSONObject extension = new JSONObject(form.get("extension"));
        assertEquals("10001", extension.getString("openid"));
        assertEquals("tok", extension.getString("access_token"));
        assertEquals("agent_1", extension.getString("agent_id"));
        assertEquals("site_1", extension.getString("site_id"));
        assertFalse(extension.getString("uuid").isEmpty());
        assertEquals("1", form.get("channelID"));
        assertEquals("tk", TWSDK.getInstance().getUser().getToken());
        // After the exchange the authentication code is 1 and the heartbeat has been started.
        assertEquals(1, TwConnectSDK.getInstance().getAuthenticationBean().getCode());
        assertTrue(channel.calls.contains("startHeart"));
    }

    @Test
    public void channelPayRunsWithTheFetchedOrderSignAndAnswersPaidOrFailed() throws Exception {
        login();
        answers.put("/order_sign", json("{\"state\":1,\"data\":{\"order_sign\":\"sig\"}}"));

        // The first order is expected to fail; its /order_sign form sends price 6 as money 600, 60
        // coins as game_money 60 and the order ID as out_trade_no.
        EltatorPay.getInstance().pay(order("o-1"));
        waitFor(() -> results.contains("11:pay fail"));
        Map<String, String> form = parseForm(awaitRequest("/order_sign"));
        assertEquals("12", form.get("game_id"));
        assertEquals("600", form.get("money"));
        assertEquals("60", form.get("game_money"));
        assertEquals("o-1", form.get("out_trade_no"));
        // Before paying, the channel is told the zone and role; it then pays o-1 with amount 600
        // and the fetched sign sig.
        assertTrue(channel.calls.contains("notifyZone:1,server1,r1,role"));
        assertTrue(channel.calls.contains("pay:o-1,600,sig"));

        // paid is private, so it is set by reflection to make the channel report the next pay as
        // success.
        Field paid = GSCPubCommon.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(channel, true);
        EltatorPay.getInstance().pay(order("o-2"));
        waitFor(() -> results.contains("10:pay success"));

        // Three sign failures follow, state 0, HTTP 500 and a body that isn't JSON, and each adds
        // one pay fail; o-3 is never passed to the channel's pay.
        answers.put("/order_sign", json("{\"state\":0,\"msg\":\"bad order\"}"));
        EltatorPay.getInstance().pay(order("o-3"));
        waitFor(() -> payFails() == 2);
        answers.put("/order_sign", new MockResponse().setResponseCode(500));
        EltatorPay.getInstance().pay(order("o-4"));
        waitFor(() -> payFails() == 3);
        answers.put("/order_sign", json("not json"));
        EltatorPay.getInstance().pay(order("o-5"));
        waitFor(() -> payFails() == 4);
        assertFalse(channel.calls.toString().contains("pay:o-3"));
    }

    @Test
    public void logoutExitAndRoleDataGoToTheChannel() {
        // Waits for the init result so the logout result lands at index 1.
        waitFor(() -> !results.isEmpty());
        TWUserExtraData zone = new TWUserExtraData();
        // Data type 3 is expected to notify the zone and type 2 to create a role, matching the
        // channel calls asserted below.
        zone.setDataType(3);
        zone.setRoleID("r1");
        zone.setRoleName("role");
        TWUserExtraData created = new TWUserExtraData();
        created.setDataType(2);
        created.setRoleID("r2");
        created.setRoleName("role2");

        EltatorUser.getInstance().logout();
        EltatorUser.getInstance().exit();
        EltatorUser.getInstance().submitExtraData(zone);
        EltatorUser.getInstance().submitExtraData(created);

        assertEquals("8:logout success", results.get(1));
        // exit is expected to open an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(channel.calls.contains("notifyZone:1,server1,r1,role"));
        assertTrue(channel.calls.contains("createRole:role2,r2"));
    }

    @Test
    public void supportedMethodsComeFromTheControlTypeList() {
        assertTrue(EltatorUser.getInstance().isSupport("login"));
        assertTrue(EltatorUser.getInstance().isSupport("submitExtraData"));
        assertFalse(EltatorUser.getInstance().isSupport("share"));
    }

    @Test
    public void qqAndWeChatLoginGoThroughTheTokenExchange() throws Exception {
        TencentLoginControl control = TencentLoginControl.getInstance();
        // Init registers the app IDs qq_app and wx_app, and doWXLogin requests the snsapi_userinfo
        // scope.
        control.initQqAndQxLogin(activity);
        assertEquals("qq_app", control.mTencent.getAppId());
        assertEquals("wx_app", TencentLoginControl.api.registeredAppId);
        control.doWXLogin(activity);
        assertEquals("snsapi_userinfo", TencentLoginControl.api.lastReq.scope);

        // ret 0 shows a dialog and sends a token exchange with channelID tencent and an extension
        // holding openid q1 and tencent_type QQ; it also sets gTencentLoginType to 1.
        control.onQQActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ret", 0)
                .putExtra("openid", "q1").putExtra("access_token", "qt"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> form = parseForm(awaitRequest("/user/getToken/"));
        JSONObject extension = new JSONObject(form.get("extension"));
        assertEquals("q1", extension.getString("openid"));
        assertEquals("QQ", extension.getString("tencent_type"));
        assertEquals("tencent", form.get("channelID"));
        assertEquals(1, TwBaseInfo.gTencentLoginType);

        // A non-zero ret shows the failure toast asserted below instead.
        control.onQQActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ret", 100));
        assertEquals("QQ授权登录失败！", ShadowToast.getTextOfLatestToast());

        // Once the dialog closes, the openid JSON starts a second token exchange that sends that
        // JSON verbatim as the extension.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        control.toGetWXOpenid("{\"openid\":\"w1\"}");
        waitFor(() -> requestsTo("/user/getToken/").size() == 2);
        form = parseForm(requestsTo("/user/getToken/").get(1).getBody().clone().readUtf8());
        assertEquals("{\"openid\":\"w1\"}", form.get("extension"));
        assertEquals("tencent", form.get("channelID"));
    }
}
