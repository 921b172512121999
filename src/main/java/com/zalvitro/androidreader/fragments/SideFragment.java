/*
 * Builds the side panel. It inflates the side layout and stores its WebView in the webView field
 * that BaseWebViewFragment's loading and navigation methods use. It attaches an AppWebViewClient
 * in the side role, enables JavaScript, DOM storage and file access, then loads a wrapper page
 * bundled in the app assets.
 */
package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalvitro.androidreader.AppWebViewClient;
import com.zalvitro.androidreader.LayoutIds;
import com.zalvitro.androidreader.ViewIds;

/**
 * Fragment for the side web view.
 */
public class SideFragment extends BaseWebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sideView = (LinearLayout) inflater.inflate(LayoutIds.sideFragmentLayout, container, false);
        webView = (WebView) sideView.findViewById(ViewIds.headerView);
        // onAttach runs before onCreateView, so callbacks already holds the host activity here.
        webView.setWebViewClient(new AppWebViewClient(callbacks, FragmentRole.SIDE_FRAGMENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        // BaseWebViewFragment.onViewCreated runs after this and may then load a queued URL over
        // this page.
        webView.loadUrl("file:///android_asset/content/wrapper/index.html");

        return sideView;
    }
}
