/*
 * Collects a url, form fields and the loading-dialog choice, and build passes them to a
 * TwHttpRequest. The field map is handed over as it is, not copied, so fields added to this
 * builder after build still reach the request.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostFormBuilder {
    private String url;
    /**
     * LinkedHashMap sends fields in the order they were added; adding a key again replaces its
     * value and keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean showProgress;
    private Activity activity;
    private String progressMsg;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    /**
     * show为true时，请求进行中显示加载框
     */
    public PostFormBuilder isShowprogressDia(boolean show, Activity activity, String msg) {
        this.showProgress = show;
        this.activity = activity;
        this.progressMsg = msg;
        return this;
    }

    public TwHttpRequest build() {
        // The activity is kept only when show was true, and a null activity is how the request
        // knows to show no dialog.
        return new TwHttpRequest(url, params, showProgress ? activity : null, progressMsg);
    }
}
