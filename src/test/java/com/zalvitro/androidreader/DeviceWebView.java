package com.zalvitro.androidreader;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web view: it records every load and every move in its history, keeps JavaScript
 * calls out of its page URL and history, and tells its client when a page has finished loading.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    /** Every load of every web view, in order: the view and what it loaded (and "at" or "reload" for a move). */
    public static final List<Object[]> loads = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        loads.add(new Object[] {realWebView, url});
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url, headers);
            loadPage(url);
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loads.add(new Object[] {realWebView, "POST " + url + " " + new String(postData, StandardCharsets.UTF_8)});
        loadPage(url);
    }

    @Implementation
    @Override
    protected void goBack() {
        super.goBack();
        moved("at");
    }

    @Implementation
    @Override
    protected void goForward() {
        super.goForward();
        moved("at");
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        moved("reload");
    }

    private void moved(String how) {
        loads.add(new Object[] {realWebView, getUrl(), how});
        finished(getUrl());
    }

    private void loadPage(String url) {
        pushEntryToHistory(url);
        finished(url);
    }

    private void finished(final String url) {
        final WebViewClient client = getWebViewClient();
        if (client != null) {
            new Handler(Looper.getMainLooper()).post(() -> client.onPageFinished(realWebView, url));
        }
    }
}
