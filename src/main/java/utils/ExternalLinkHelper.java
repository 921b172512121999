/*
 * Recognises app-store links by a "market" scheme or the Google Play host, and opens them with a
 * view intent.
 */
package utils;

import android.content.Intent;
import android.net.Uri;

import com.zalvitro.androidreader.AppApi;
import com.zalvitro.androidreader.ResourceIds;

/**
 * Links that another app should take: app-store links.
 */
public abstract class ExternalLinkHelper {

    public static boolean canHandle(String url) {
        Uri uri = Uri.parse(url);
        // Uri.parse accepts any text; a URL lacking a scheme or host yields null here, which
        // equals treats as no match.
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }

    public static void handle(AppApi callback, String url) {
        callback.startActivityOrToast(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), ResourceIds.noActivityForUrl);
    }
}
