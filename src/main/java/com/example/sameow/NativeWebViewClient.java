/*
 * Passes every navigation the WebView would make to MainActivity.handleUrl, whose return value
 * decides whether the load is cancelled.
 */
package com.example.sameow;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NativeWebViewClient extends WebViewClient {
    private MainActivity activity;

    public NativeWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return activity.handleUrl(request.getUrl().toString());
    }

    /**
     * Older WebView versions call only this string overload, so both paths share one handler.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return activity.handleUrl(url);
    }
}
