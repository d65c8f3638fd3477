/*
 * Holds the state that cloud-game message handlers share and turns expired timeouts into failure
 * callbacks. Listeners arrive through init and pay. Delayed messages posted to delayHandler with
 * the what codes listed below reach handleMessage on the main looper unless they are removed
 * earlier. handleMessage logs through report and calls the matching listener with code -1 and null
 * data. Either listener field may be null, so each call is checked first.
 */
package com.vallerex.cloudgame.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Common state of the cloud-game message handlers. The delay handler carries the timeouts that
 * the handlers arm when they send: 2110 no rsa_key after init, 2111 no login after initLogin,
 * 1111 no pay answer, 1112 no pay_finish answer.
 */
public abstract class BaseCloudGameMessageHandler {
    private static final String REPORT_TAG = "CloudGameMessage";
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    public static final long YYX_PAY_DELAY_MILLIS = 5 * 60 * 1000L;

    protected Context mContext;
    protected CloudGameMessageListener mCloudGameMessageListener;
    protected CloudGamePayMessageListener mCloudGamePayMessageListener;
    protected String rsa_key;
    protected String accessKeyId;
    /**
     * volatile: the 2111 timeout clears it on the main thread, and the change is then visible to
     * any thread that reads it.
     */
    protected volatile boolean isLoop;

    /**
     * Bound to the main looper, so every listener call below runs on the main thread, whichever
     * thread posted the timeout.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reports the missing key to both the pay listener and the general listener.
                case 2110:
                    report(-1, "rsa_key timeout");
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(-1, "rsa_key timeout", null);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(-1, "rsa_key timeout", null);
                    }
                    break;
                case 2111:
                    report(-1, "login timeout");
                    isLoop = false;
                    // Drops any further 2111 messages still queued, so one expiry gives one
                    // callback.
                    removeMessages(2111);
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(-1, "login timeout", null, null, false);
                    }
                    break;
                case 1111:
                    report(-1, "pay timeout");
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(-1, "pay timeout", null);
                    }
                    break;
                case 1112:
                    report(-1, "pay_finish timeout");
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayFinish(-1, "pay_finish timeout", null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BaseCloudGameMessageHandler(Context context) {
        this.mContext = context;
    }

    public void init(CloudGameMessageListener listener) {
        this.mCloudGameMessageListener = listener;
    }

    public void pay(String data, String payType, CloudGamePayMessageListener payMessageListener) {
        // Only records the listener that the 1111 and 1112 timeouts report to.
        this.mCloudGamePayMessageListener = payMessageListener;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public abstract void customMessage(String msg);

    public abstract void appDestroy();

    public abstract void doYYXInitLogic();

    public Handler getDelayHandler() {
        return delayHandler;
    }

    public void report(int code, String msg) {
        // Negative codes, such as the -1 timeouts above, are logged as errors and all others as
        // debug.
        if (code < 0) {
            Log.e(REPORT_TAG, msg);
        } else {
            Log.d(REPORT_TAG, msg);
        }
    }
}
