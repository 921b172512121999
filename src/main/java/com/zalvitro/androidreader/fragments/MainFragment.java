package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zalvitro.androidreader.AppWebViewClient;
import com.zalvitro.androidreader.ColorIds;
import com.zalvitro.androidreader.LayoutIds;
import com.zalvitro.androidreader.ViewIds;

public class MainFragment extends BaseWebViewFragment {

    /**
     * Create a {@link WebViewClient} for the fragment. Can be overridden by subclasses.
     *
     * @return The fragment's client.
     */
    public WebViewClient createWebViewClient() {
        return new AppWebViewClient(callbacks, FragmentRole.MAIN_FRAGMENT);
    }

    /**
     * Setup the web view of the fragment. Can be overridden by subclasses.
     *
     * @param fragmentView The fragment view layout should include the web view.
     * @return The fragment's web view.
     */
    public WebView setupWebView(LinearLayout fragmentView) {
        webView = (WebView) fragmentView.findViewById(ViewIds.listView);
        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setBackgroundColor(ContextCompat.getColor(getContext(),
                ColorIds.accentColor));
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) inflater.inflate(LayoutIds.mainFragmentLayout, container, false);
        setupWebView(mainView);
        return mainView;
    }
}
