package com.zalvitro.androidreader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zalvitro.androidreader.AppApi;
import com.zalvitro.androidreader.Reader;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.uri.QueryFilter;

import utils.Base64Codec;

public class BaseWebViewFragment extends Fragment {

    public enum FragmentRole {
        MAIN_FRAGMENT,
        SIDE_FRAGMENT
    }

    public enum SubFragmentRole {
        MAIN_SUBFRAGMENT,
        IN_APP_BROWSER_SUBFRAGMENT
    }

    /**
     * Javascript injection object that gives javascript access to java native
     * functionality with access name "yuduinterface".
     */
    final class JsBridge {

        public JsBridge() {
        }

        @JavascriptInterface
        public String getPreferenceValue(String key) {
            return Reader.getPreferences().getString(key, null);
        }

        @JavascriptInterface
        public int getVersion() {
            return Reader.getStore().getVersion();
        }

        @JavascriptInterface
        public String getPlatform() {
            return "android";
        }
    }

    protected WebView webView;
    protected AppApi callbacks;

    protected String pendingUrl;
    protected String pendingPostUrl, pendingPostData;
    protected boolean clearCookies;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Add all values that might be needed from javascript to the
        // webView as a javascript interface.
        webView.addJavascriptInterface(new JsBridge(), "yuduinterface");

        // Load the pending URL.
        if (pendingUrl != null) {
            final String url = pendingUrl;
            pendingUrl = null;
            loadUrl(url);
        }

        if (pendingPostUrl != null && pendingPostData != null) {
            final String url = pendingPostUrl;
            final String postData = pendingPostData;
            pendingPostUrl = pendingPostData = null;
            loadPostUrl(url, postData, clearCookies);
        }
    }

    public void loadUrl(final String url) {
        if (webView != null) {
            // Load on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        } else {
            // If view not created yet, we'll queue it so it will be
            // loaded in onViewCreated.
            pendingUrl = url;
        }
    }

    public void loadPostUrl(final String url, final String postData, boolean clearCookies) {

        if (webView != null) {
            if (clearCookies) {
                CookieManager.getInstance().removeAllCookies(null);
            }

            // Post on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.postUrl(url, postData.getBytes("utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("BaseWebViewFragment", "An unexpected error has occurred encoding a post request");
                    }

                }
            });
        } else {
            // If view not created yet, we'll queue it so it will be
            // loaded in onViewCreated.
            pendingPostUrl = url;
            pendingPostData = postData;
            this.clearCookies = clearCookies;
        }
    }

    /**
     * Appends a set of query parameters to the url.
     *
     * @param paramsJson An encoded JSON set of query parameters from a javascript map.
     * @return The parameterized URL.
     */
    public String loadUrlWithParams(String paramsJson) {
        String parameterizedUrl = webView.getUrl();
        try {
            JSONObject params = new JSONObject(Base64Codec.decode(paramsJson));
            Iterator<String> paramKeyIterator = params.keys();
            String key;
            while (paramKeyIterator.hasNext()) {
                key = paramKeyIterator.next();
                parameterizedUrl = QueryFilter.setQueryParameter(parameterizedUrl, key, params.getString(key));
            }
        } catch (JSONException e) {
            // There is an error in the params, reload the current URL.
            parameterizedUrl = webView.getUrl();
        }
        webView.loadUrl(parameterizedUrl);
        return parameterizedUrl;
    }

    /**
     * Reload the displayed web page.
     */
    public void reloadPage() {
        webView.reload();
    }

    /**
     * Checks whether a back navigation is possible using the {@link WebView} instance
     * encapsulated by this component.
     *
     * @return {@code true} if it is possible to navigate back, {@code false} otherwise.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Checks whether a forward navigation is possible using the {@link WebView} instance
     * encapsulated by this component.
     *
     * @return {@code true} if it is possible to navigate forward, {@code false} otherwise.
     */
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    /**
     * Brings back current {@link WebView} instance back to the URL that was loaded before the
     * current one.
     */
    public void goBack() {
        webView.goBack();
    }

    /**
     * Brings current {@link WebView} instance forward to the URL that was loaded after the
     * current one.
     */
    public void goForward() {
        webView.goForward();
    }

    /**
     * Check whether a {@link WebView} was provided to the Ui component.
     *
     * @return <code>true</code> if the component does not have a {@link WebView} instance.
     */
    public boolean isWebViewMissing() {
        return webView == null;
    }

    /**
     * Gets the current URL displayed by the {@link WebView}.
     *
     * @return The String URL of the current web view.
     */
    public String getCurrentUrl() {
        return webView.getUrl();
    }

    /**
     * Pauses the web view when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Resumes the web view when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Calls the defined javascript function on the web view.
     *
     * @param jsFunction A javascript function defined in code and loaded before this call.
     * @param params A the function params to pass along to the function.
     */
    public void callJavascript(String jsFunction, String... params) {
        StringBuilder builder = new StringBuilder("javascript:");
        String[] methodPath = jsFunction.split("\\.");
        if (methodPath.length < 1) {
            return; // Cannot perform any function without a method name.
        }

        builder.append("if (");

        StringBuilder objectPathBuilder = new StringBuilder("window.");
        for (int i = 0; i < methodPath.length; i++) {
            if (i != 0) {
                builder.append(" && ");
                objectPathBuilder.append('.');
            }
            objectPathBuilder.append(methodPath[i]);
            builder.append(objectPathBuilder.toString());
        }

        builder.append(") {");
        builder.append(jsFunction);
        builder.append('(');
        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);
            if (i < params.length - 1) {
                builder.append(",");
            }
        }
        builder.append(");}");

        loadUrl(builder.toString());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (AppApi) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AppApi");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Release the callbacks.
        callbacks = null;
    }

    @Override
    public void onDestroyView() {
        // Load a blank page before the view is destroyed.
        loadUrl("about:blank");
        super.onDestroyView();
    }
}
