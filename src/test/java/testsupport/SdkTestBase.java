/*
 * Gives Robolectric SDK tests a shared harness. Before each test it starts a MockWebServer, points
 * TwHttpUtils at it and installs a listener that records every SDK callback. The server's
 * dispatcher records each request and answers from the answers map by request path. Tests then
 * drive the SDK and call waitFor or awaitRequest, which idle the main looper until the expected
 * request or callback shows up. After each test the server is shut down and the listed classes'
 * static fields of their own type are set to null, dropping the instances they hold.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.calvalio.pub.GSCPubCommon;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.sdk.channel.TencentLoginControl;
import com.eltator.sdk.channel.Tsdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's server as a MockWebServer on 127.0.0.1 (answers by path, state 1 by default), a
 * recording TWSDKListener, and the reset of the SDK's singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected MockWebServer server;
    /**
     * Keyed by the request path including any query string. Tests write to it while the dispatcher
     * reads it on the server's thread, hence the concurrent map.
     */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Kept in arrival order; copy-on-write lets the test thread iterate while the server thread
     * appends.
     */
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Each onResult call is stored as "code:msg", so onResult(0, "ok") becomes "0:ok".
     */
    protected final List<String> results = new ArrayList<>();
    protected final List<TwUser> authUsers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // A path with no registered answer gets the default body with state 1 and an empty
                // data object.
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : json("{\"state\":1,\"msg\":\"\",\"data\":{}}");
            }
        });
        // Port 0 lets the system pick a free port, so tests never collide on a fixed one.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The host is the server root with a trailing slash, so SDK paths are resolved against
        // this server for the rest of the test.
        TwHttpUtils.getInstance().setHost(server.url("/").toString());
        TWSDK.getInstance().setSDKListener(new TWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code + ":" + msg);
            }

            @Override
            public void onAuthResult(TwUser user, boolean needLoading) {
                authUsers.add(user);
            }
        });
    }

    @After
    public void reset() throws Exception {
        server.shutdown();
        // Only static fields whose declared type is exactly the class itself are cleared; static
        // fields of any other type keep their values between tests.
        for (Class<?> clazz : new Class<?>[]{TWSDK.class, TwConnectSDK.class, EltatorUser.class, EltatorPay.class,
                OrderDbUtils.class, TwHttpUtils.class, LogReportUtils.class, TwFloatView.class,
                TwOneLoginManager.class, Tsdk.class, TencentLoginControl.class, GSCPubCommon.class}) {
            for (Field field : clazz.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == clazz) {
                    // Needed because such singleton fields are usually private; without it set
                    // throws IllegalAccessException.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    protected Activity startActivity() {
        // setup() takes the activity through create, start and resume, so SDK calls that need a
        // live activity can run.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while answers arrive from the server. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds, with a 10 ms sleep between polls. Each pass first runs the
        // tasks posted to the main looper, so callbacks that network threads post there execute on
        // the test thread. On timeout, fail throws an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a checked exception that every
                // caller would have to declare.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected List<RecordedRequest> requestsTo(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            // Exact match, so "/a" does not match "/a?x=1".
            if (request.getPath().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits for a request to path and returns its form body. */
    protected String awaitRequest(String path) {
        waitFor(() -> !requestsTo(path).isEmpty());
        // Uses the first matching request. clone() reads a copy of the recorded buffer, so the
        // body can still be read again later.
        return requestsTo(path).get(0).getBody().clone().readUtf8();
    }

    /** The shipped SDK params with some keys replaced, as TWSDK reads them. */
    protected void setParams(String... keyValues) throws Exception {
        Properties params = new Properties();
        params.load(RuntimeEnvironment.getApplication().getAssets().open("eltator_developer_config.properties"));
        // Arguments come in key/value pairs: setParams("a", "1", "b", "2") overrides a and b. An
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.setProperty(keyValues[i], keyValues[i + 1]);
        }
        // Only the in-memory params are replaced; the asset file itself is not changed.
        TWSDK.getInstance().developInfo = new TWSDKParams(params);
    }

    /** The application's meta-data, as TWPluginFactory.getMetaData reads it. */
    protected Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }
}
