/*
 * Adapts MainFragment for the in-app browser. It reuses the parent's client and web view setup,
 * then marks the client as the in-app browser subfragment. It also turns off file access, sets a
 * WebChromeClient, and drops the JavaScript bridge the parent adds.
 */
package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalvitro.androidreader.AppWebViewClient;

/**
 * Fragment for the in-app browser.
 */
public class InAppBrowserFragment extends MainFragment {

    @Override
    public WebViewClient createWebViewClient() {
        // The cast relies on MainFragment's version returning an AppWebViewClient.
        AppWebViewClient client = (AppWebViewClient) super.createWebViewClient();
        client.setSubfragmentType(SubFragmentRole.IN_APP_BROWSER_SUBFRAGMENT);
        return client;
    }

    @Override
    public WebView setupWebView(LinearLayout fragmentView) {
        WebView webView = super.setupWebView(fragmentView);
        // This runs after super, so these false values replace the true ones MainFragment sets.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebChromeClient(new WebChromeClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super must run first, because it is what adds the bridge removed below.
        super.onViewCreated(view, savedInstanceState);
        // Pages shown in the in-app browser come from arbitrary sites and
        // do not get the native interface.
        webView.removeJavascriptInterface("yuduinterface");
    }
}
