/*
 * Sends one URL-encoded form POST through the shared OkHttp client and delivers the result on the
 * main thread. execute builds the form from the ordered params, shows the optional loading dialog
 * and enqueues the call. Each OkHttp callback then posts a Runnable to TWSDK's main handler; that
 * Runnable first closes the dialog through finish and then calls the CommomCallBack. The generic
 * overload only adapts that callback to Callback, adding the url and the params text.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.os.Handler;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次表单POST，应答在主线程回调
 */
public class TwHttpRequest {
    private final String url;
    private final Map<String, String> params;
    private final Activity progressActivity;
    private final String progressMsg;

    TwHttpRequest(String url, Map<String, String> params, Activity progressActivity, String progressMsg) {
        this.url = url;
        this.params = params;
        this.progressActivity = progressActivity;
        this.progressMsg = progressMsg;
    }

    public <T> void execute(final Callback<T> callback) {
        execute(new CommomCallBack() {
            @Override
            public void onSucceed(String result, String url, TwHttpRequest request) {
                // params.toString() on the builder's LinkedHashMap gives text such as
                // {event=login, uid=7}, in insertion order.
                callback.onResponse(result, url, params.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg, url, params.toString());
            }
        });
    }

    public void execute(final CommomCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // A null activity means progress was not requested, so no dialog is shown here and finish
        // has none to close.
        if (progressActivity != null) {
            TwLoadingDialog.showDialogForLoading(progressActivity, progressMsg, false);
        }
        final Handler mainHandler = TWSDK.getInstance().getMainThreadHandler();
        TwHttpUtils.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // -1 marks the case with no response. String.valueOf turns a null
                        // exception message into the text null.
                        callBack.onFailure(-1, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final String body;
                try {
                    // The body is read on the OkHttp thread and the response is closed in finally
                    // before anything is posted; the posted Runnable reads only the status code.
                    body = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body is reported like a network failure: code
                    // -1, through the same main-thread path.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if (response.isSuccessful()) {
                            callBack.onSucceed(body, url, TwHttpRequest.this);
                        } else {
                            // A status outside 2xx becomes a failure carrying that code, and the
                            // body is dropped. For example, 404 gives the message http 404.
                            callBack.onFailure(response.code(), "http " + response.code());
                        }
                    }
                });
            }
        });
    }

    private void finish() {
        if (progressActivity != null) {
            TwLoadingDialog.cancelDialogForLoading();
        }
    }
}
