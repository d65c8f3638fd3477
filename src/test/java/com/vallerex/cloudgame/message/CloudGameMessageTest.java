/*
 * Tests three cloud-game message handlers against their platform message objects. Each test starts
 * all three, feeds JSON in through fromCloud, and checks what the handler sent and the events its
 * listeners logged. Both listeners append "<callback>:<code>:..." strings to one
 * CopyOnWriteArrayList, as the initLogin poll runs on real time and the test waits on it with
 * waitFor and sleep. Timeouts fire on the Robolectric main looper and are driven with advance.
 * stopPolling clears each handler's isLoop after every test.
 */
package com.vallerex.cloudgame.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.cloudgame.RemoteData;
import com.cloudgame.lpmessage.LPMessageSDK;
import com.cloudplay.messagesdk.MessageSDK;
import com.vallerex.cloudgame.message.handler.AlyCloudGameMessageHandler;
import com.vallerex.cloudgame.message.handler.HmyCloudGameMessageHandler;
import com.vallerex.cloudgame.message.handler.WeyCloudGameMessageHandler;
import com.vallerex.cloudgame.message.utils.AESYUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudgame.cloudside.CloudSide;
import testsupport.SdkTestBase;

@RunWith(RobolectricTestRunner.class)
public class CloudGameMessageTest {
    /**
     * 16-character AES key delivered through CloudSide.rsaKeyMessage and reused in assertions to
     * encrypt and decrypt data.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * Login message with access key ak, buvid bv and enable_pay "1", which is expected to surface
     * as enablePay true.
     */
    private static final String LOGIN = "{\"type\":\"login\",\"bilibili_gamecenter_yyx_access_key\":\"ak\","
            + "\"buvid\":\"bv\",\"bilibili_gamecenter_yyx_enable_pay\":\"1\"}";
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Handlers started by startAll, kept so stopPolling can end their polls.
     */
    private final List<BaseCloudGameMessageHandler> handlers = new ArrayList<>();

    private final CloudGameMessageListener listener = new CloudGameMessageListener() {
        @Override
        public void sdkInit(int code, String msg) {
            events.add("sdkInit:" + code);
        }

        @Override
        public void messageInit(int code, String msg, String rsaKey) {
            events.add("init:" + code + ":" + rsaKey);
        }

        @Override
        public void messageInitLogin(int code, String msg, String accessKey, String buvid, boolean enablePay) {
            events.add("login:" + code + ":" + accessKey + ":" + buvid + ":" + enablePay);
        }

        @Override
        public void messageCustom(int code, String msg, String data) {
            events.add("custom:" + code + ":" + data);
        }
    };

    private final CloudGamePayMessageListener payListener = new CloudGamePayMessageListener() {
        @Override
        public void messageInit(int code, String msg, String rsaKey) {
            events.add("payInit:" + code + ":" + rsaKey);
        }

        @Override
        public void messagePayStart(int code, String msg, String data) {
            events.add("payStart:" + code + ":" + data);
        }

        @Override
        public void messagePayFinish(int code, String msg, String payType) {
            events.add("payFinish:" + code + ":" + payType);
        }
    };

    @After
    public void stopPolling() {
        for (BaseCloudGameMessageHandler handler : handlers) {
            // Clearing isLoop ends each handler's poll so it cannot keep sending during later
            // tests; the incloud property is cleared for the same reason.
            handler.isLoop = false;
        }
        System.clearProperty("cloudgame.incloud");
    }

    /** The three handlers, each started as a game starts it. */
    private List<BaseCloudGameMessageHandler> startAll() {
        Context context = RuntimeEnvironment.getApplication();
        handlers.addAll(Arrays.asList(new AlyCloudGameMessageHandler(context),
                new HmyCloudGameMessageHandler(context), new WeyCloudGameMessageHandler(context)));
        for (BaseCloudGameMessageHandler handler : handlers) {
            // All three share one listener, so event counts of 3 mean one event per handler.
            handler.init(listener);
        }
        return handlers;
    }

    /** The platform stand-in a handler is connected to. */
    private static Object platform(BaseCloudGameMessageHandler handler) {
        if (handler instanceof AlyCloudGameMessageHandler) {
            return ((AlyCloudGameMessageHandler) handler).mRemoteData;
        }
        if (handler instanceof HmyCloudGameMessageHandler) {
            return ((HmyCloudGameMessageHandler) handler).mMessageSDK;
        }
        return ((WeyCloudGameMessageHandler) handler).mLpMessageSDK;
    }

    /**
     * Returns the list of messages sent through the given platform object.
     */
    private static List<String> sent(Object platform) {
        if (platform instanceof RemoteData) {
            return ((RemoteData) platform).sent;
        }
        return platform instanceof MessageSDK ? ((MessageSDK) platform).sent : ((LPMessageSDK) platform).sent;
    }

    /**
     * Delivers payload to the handler as an incoming message from the cloud side.
     */
    private static void fromCloud(Object platform, String payload) {
        if (platform instanceof RemoteData) {
            ((RemoteData) platform).fromCloud(payload);
        } else if (platform instanceof MessageSDK) {
            ((MessageSDK) platform).fromCloud(payload);
        } else {
            ((LPMessageSDK) platform).fromCloud(payload);
        }
    }

    private static JSONObject lastSent(BaseCloudGameMessageHandler handler) throws Exception {
        List<String> sent = sent(platform(handler));
        return new JSONObject(sent.get(sent.size() - 1));
    }

    /**
     * Counts initLogin polls sent so far.
     */
    private static long initLogins(BaseCloudGameMessageHandler handler) {
        return sent(platform(handler)).stream().filter("{\"type\":\"initLogin\"}"::equals).count();
    }

    /**
     * Runs main-looper tasks due within millis, which is how the handlers' timeouts are made to
     * fire.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startSendsInitPollsInitLoginAndASecondInitDropsTheFirstConnection() throws Exception {
        for (BaseCloudGameMessageHandler handler : startAll()) {
            List<String> sent = sent(platform(handler));
            // init is sent first, and once three messages are out the third is an initLogin poll.
            assertEquals("{\"type\":\"init\"}", sent.get(0));
            SdkTestBase.waitFor(() -> sent.size() >= 3);
            assertEquals("{\"type\":\"initLogin\"}", sent.get(2));

            Object first = platform(handler);
            // A second init replaces the platform object, and the login then fed to the old one
            // produces no login event.
            handler.init(listener);
            assertNotSame(first, platform(handler));
            fromCloud(first, LOGIN);
        }
        // Six sdkInit:0 events: one per init call, two calls for each of three handlers.
        assertEquals(6, events.stream().filter("sdkInit:0"::equals).count());
        assertFalse(events.toString().contains("login:"));
        List<Long> polls = new ArrayList<>();
        for (BaseCloudGameMessageHandler handler : handlers) {
            polls.add(initLogins(handler));
        }
        // Bounds the polling after re-init to at most three new initLogin messages per handler in
        // 2.5 seconds.
        Thread.sleep(2500);
        for (int i = 0; i < handlers.size(); i++) {
            assertTrue(initLogins(handlers.get(i)) - polls.get(i) <= 3);
        }

        // Outside the cloud isRunningAlCloud is false; with system property cloudgame.incloud set
        // to "true", all three checks report true.
        assertFalse(AlyCloudGameMessageHandler.isRunningAlCloud(RuntimeEnvironment.getApplication()));
        System.setProperty("cloudgame.incloud", "true");
        assertTrue(AlyCloudGameMessageHandler.isRunningAlCloud(RuntimeEnvironment.getApplication()));
        assertTrue(HmyCloudGameMessageHandler.isRunningHmyCloud(RuntimeEnvironment.getApplication()));
        assertTrue(WeyCloudGameMessageHandler.isRunningWeCloud(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theRsaKeyFromTheCloudReachesBothListeners() throws Exception {
        for (BaseCloudGameMessageHandler handler : startAll()) {
            // pay is called before the key arrives, so the key must also reach the pay listener,
            // as payInit.
            handler.pay("order", "wx", payListener);
            fromCloud(platform(handler), CloudSide.rsaKeyMessage(KEY));
        }
        assertEquals(3, events.stream().filter(("init:0:" + KEY)::equals).count());
        assertEquals(3, events.stream().filter(("payInit:0:" + KEY)::equals).count());

        // Five seconds later no init timeout fires, since the key answer cancelled it.
        advance(5000);
        assertFalse(events.toString().contains("init:-1"));
    }

    @Test
    public void withoutAnRsaKeyAnswerInitTimesOut() {
        startAll();
        // With no key answer, each handler's init fails after five seconds with code -1 and a null
        // key.
        advance(5000);
        assertEquals(3, events.stream().filter("init:-1:null"::equals).count());
    }

    @Test
    public void loginStopsThePollAndIsAcknowledged() throws Exception {
        for (BaseCloudGameMessageHandler handler : startAll()) {
            // Waits for the first poll before answering it.
            SdkTestBase.waitFor(() -> sent(platform(handler)).size() >= 2);
            fromCloud(platform(handler), LOGIN);
            // The handler acknowledges with its own login message and stops polling.
            assertEquals("login", lastSent(handler).getString("type"));
            assertFalse(handler.isLoop);
            // A login without access key or buvid yields empty strings, and enable_pay "true"
            // gives false, so only "1" is seen to mean true.
            fromCloud(platform(handler), "{\"type\":\"login\",\"bilibili_gamecenter_yyx_enable_pay\":\"true\"}");
        }
        assertEquals(3, events.stream().filter("login:0:ak:bv:true"::equals).count());
        assertEquals(3, events.stream().filter("login:0:::false"::equals).count());
        // Once answered, no login timeout fires even after 20 seconds.
        advance(20000);
        assertFalse(events.toString().contains("login:-1"));
    }

    @Test
    public void withoutALoginAnswerInitLoginTimesOutOnce() {
        startAll();
        // Waits for the last-started handler's third message, then 20 seconds of looper time let
        // the login timeouts fire.
        SdkTestBase.waitFor(() -> sent(platform(handlers.get(2))).size() >= 3);
        advance(20000);
        // One timeout per handler, with code -1, null access key and buvid and enablePay false,
        // and each poll stops.
        assertEquals(3, events.stream().filter("login:-1:null:null:false"::equals).count());
        for (BaseCloudGameMessageHandler handler : handlers) {
            assertFalse(handler.isLoop);
        }
    }

    @Test
    public void customMessagesAreEncryptedOnlyOnceAKeyIsHeld() throws Exception {
        for (BaseCloudGameMessageHandler handler : startAll()) {
            // Before a key, a custom message goes out without a data field, and incoming data is
            // passed through as plain text.
            handler.customMessage("hello");
            assertFalse(lastSent(handler).has("data"));
            fromCloud(platform(handler), "{\"type\":\"custom\",\"data\":\"plain\"}");

            fromCloud(platform(handler), CloudSide.rsaKeyMessage(KEY));
            // With a key, outgoing data is AES-encrypted with it, and incoming data is decrypted
            // before reaching messageCustom.
            handler.customMessage("hello");
            JSONObject custom = lastSent(handler);
            assertEquals("custom", custom.getString("type"));
            assertEquals("hello", AESYUtil.decryptAES(KEY, custom.getString("data")));
            fromCloud(platform(handler), "{\"type\":\"custom\",\"data\":\"" + AESYUtil.encryptAES(KEY, "pong") + "\"}");
        }
        assertEquals(3, events.stream().filter("custom:0:plain"::equals).count());
        assertEquals(3, events.stream().filter("custom:0:pong"::equals).count());
    }

    @Test
    public void payAnswersReachThePayListenerAndCancelTheirTimeouts() throws Exception {
        for (BaseCloudGameMessageHandler handler : startAll()) {
            fromCloud(platform(handler), CloudSide.rsaKeyMessage(KEY));
            handler.pay("order", "wx", payListener);
            JSONObject pay = lastSent(handler);
            // The pay message carries pay_type in clear and the order encrypted with the key.
            assertEquals("wx", pay.getString("pay_type"));
            assertEquals("order", AESYUtil.decryptAES(KEY, pay.getString("data")));
            fromCloud(platform(handler), "{\"type\":\"pay\",\"data\":\"started\"}");
            fromCloud(platform(handler), "{\"type\":\"pay_finish\",\"pay_type\":\"wx\"}");
        }
        assertEquals(3, events.stream().filter("payStart:0:started"::equals).count());
        assertEquals(3, events.stream().filter("payFinish:0:wx"::equals).count());
        // After both answers, advancing by YYX_PAY_DELAY_MILLIS fires no pay timeout.
        advance(BaseCloudGameMessageHandler.YYX_PAY_DELAY_MILLIS);
        assertFalse(events.toString().contains("payStart:-1"));
        assertFalse(events.toString().contains("payFinish:-1"));

        for (BaseCloudGameMessageHandler handler : handlers) {
            // Unanswered pays: pay start times out within five seconds and pay finish once a
            // further YYX_PAY_DELAY_MILLIS has passed.
            handler.pay("order", "wx", payListener);
        }
        advance(5000);
        assertEquals(3, events.stream().filter("payStart:-1:null"::equals).count());
        advance(BaseCloudGameMessageHandler.YYX_PAY_DELAY_MILLIS);
        assertEquals(3, events.stream().filter("payFinish:-1:null"::equals).count());
    }

    @Test
    public void destroyStopsThePollSendsDestroyAndLaterSendsFail() throws Exception {
        for (BaseCloudGameMessageHandler handler : startAll()) {
            Object platform = platform(handler);
            SdkTestBase.waitFor(() -> sent(platform).size() >= 2);
            // appDestroy sends Destroy as the last message; afterwards custom and pay fail with
            // code -1 without any looper advance.
            handler.appDestroy();
            List<String> sent = sent(platform);
            assertEquals("{\"type\":\"Destroy\"}", sent.get(sent.size() - 1));
            handler.customMessage("late");
            handler.pay("late", "wx", payListener);
        }
        assertEquals(3, events.stream().filter("custom:-1:"::equals).count());
        assertEquals(3, events.stream().filter("payStart:-1:null"::equals).count());
        // After 1.2 real seconds there is still no login timeout event.
        Thread.sleep(1200);
        assertFalse(events.toString().contains("login:-1"));
    }
}
