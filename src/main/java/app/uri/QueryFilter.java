/*
 * Rewrites and classifies link strings with android.net.Uri. It sets or strips query parameters,
 * maps a view label to an index, and decides where a link opens. The routing checks combine small
 * predicates on scheme, host and named query flags, and shouldLoadInApp consults
 * shouldOpenInSystemBrowser on its decoded link. No state is kept between calls.
 */
package app.uri;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import utils.StringUtils;
import collection.LabelIndexes;
import utils.RandomStrings;
import utils.Base64Codec;

public abstract class QueryFilter {
    /**
     * An existing key makes the query be rebuilt name by name: the key gets value and every other
     * name gets its first value from getQueryParameter, so each name appears once. For example,
     * x=1&y=2 with key y and value 5 gives x=1&y=5. An absent key is just appended.
     */
    public static String setQueryParameter(final String link, final String key, final String value) {
        final Uri parse = Uri.parse(link);
        final Set<String> queryParameterNames = parse.getQueryParameterNames();
        final Uri.Builder cleanQuery;
        Uri.Builder builder;
        String s;
        if (queryParameterNames.contains(key)) {
            cleanQuery = parse.buildUpon().clearQuery();
            for (final String key2 : queryParameterNames) {
                final Uri.Builder appendQueryParameter = cleanQuery;
                final boolean b = key2.equals(key);
                s = value;
                if (!b) {
                    s = parse.getQueryParameter(key2);
                }
                appendQueryParameter.appendQueryParameter(key2, s);
            }
            builder = cleanQuery;
        }
        else {
            cleanQuery = parse.buildUpon();
            cleanQuery.appendQueryParameter(key, value);
            builder = cleanQuery;
        }
        return builder.build().toString();
    }

    /**
     * Since setQueryParameter replaces an existing encCacheRand, repeated calls keep one such
     * parameter, holding RandomStrings.next(11).
     */
    public static String addCacheRandom(final String s) {
        return setQueryParameter(s, "encCacheRand", RandomStrings.next(11));
    }

    public static int getViewIndex(final String url, final String defaultLabel, final LabelIndexes labelIndexes) {
        // A "view" parameter that names a known label takes precedence over the default label.
        final String view = getQueryParameter(url, "view");
        int intValue;
        if (view != null && labelIndexes.containsKey(view)) {
            intValue = (Integer)labelIndexes.get(view);
        }
        else {
            intValue = (Integer)labelIndexes.get(defaultLabel);
        }
        return intValue;
    }

    public static String getQueryParameter(final String url, final String key) {
        return Uri.parse(url).getQueryParameter(key);
    }

    /**
     * The match ignores case, so HTTPS counts; a null scheme, as in a relative link, gives false.
     */
    private static boolean isHttpScheme(final Uri uri) {
        final String scheme = uri.getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * The host flag is read again on every call; a link without a host, or an unset flag, gives
     * false.
     */
    private static boolean isOnlineEditionHost(final Uri uri) {
        final String host = uri.getHost();
        final String editionHost = FeatureFlags.getString("onlineEditionHost");
        return (host != null) && (editionHost != null) && host.equalsIgnoreCase(editionHost);
    }
    public static boolean isOnlineEditionUrl(final String s) {
        return isOnlineEditionHost(Uri.parse(s));
    }

    /**
     * getQuery is checked first because getQueryParameterNames throws on opaque links such as
     * mailto, whose query is null. The value match ignores case.
     */
    private static boolean isInAppBrowser(final Uri uri) {
        return uri.getQuery() != null && uri.getQueryParameterNames().contains("yuduBrowser") && uri.getQueryParameter("yuduBrowser").equalsIgnoreCase("inapp");
    }

    private static boolean isOpenMain(final Uri uri) {
        return uri.getQuery() != null && uri.getQueryParameterNames().contains("openMain") && Boolean.parseBoolean(uri.getQueryParameter("openMain"));
    }

    /**
     * Only the path is read, and the text from its last dot must equal .pdf exactly, so /doc.pdf
     * matches but /doc.PDF does not.
     */
    public static boolean isPdfUrl(final String url) {
        final String path = Uri.parse(url).getPath();
        return path != null && (path.lastIndexOf(".") >= 0 && path.substring(path.lastIndexOf(".")).equals(".pdf"));
    }

    /**
     * Works on the raw string and drops each &-separated pair whose name before = is in the set.
     * For example, a?x=1&y=2&z with {y} gives a?x=1&z. If every pair goes, the ? goes too, and a
     * string without a query comes back unchanged.
     */
    public static String removeQueryParameters(String string, final Set<String> set) {
        final String[] split = string.split("\\?");
        if (split.length > 1) {
            final List list = new ArrayList<Object>(Arrays.asList(split[1].split("&")));
            final ListIterator<Object> listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                if (set.contains(((String) listIterator.next()).split("=")[0])) {
                    listIterator.remove();
                }
            }
            String str;
            if (!list.isEmpty()) {
                str = split[0] + "?" + StringUtils.join(list, "&");
            }
            else {
                str = split[0];
            }
            string = str;
        }
        return string;
    }

    public static boolean isInternalUri(final Uri uri) {
        return !isHttpScheme(uri) || isOnlineEditionHost(uri);
    }

    /**
     * Links that a browser opens: http and https links, the online edition's included.
     */
    public static boolean isHandledLink(final String url) {
        return isHttpScheme(Uri.parse(url));
    }

    /**
     * The input is Base64 text of the link, and the two caught exceptions turn a failed decode or
     * parse into false. A non-http link carrying yuduBrowser=inapp also qualifies.
     */
    public static boolean shouldLoadInApp(final String s) {
        final Uri parse;
        try {
            parse = Uri.parse(Base64Codec.decode(s));
        }
        catch (UnsupportedOperationException | NullPointerException ex) {
            return false;
        }
        // openMain=true always wins, and a link for the system browser stays out. Otherwise any
        // http or https link loads in-app.
        return !isOpenMain(parse) && !shouldOpenInSystemBrowser(parse.toString()) && (isHttpScheme(parse) || isInAppBrowser(parse));
    }

    /**
     * When present, openExternally decides alone through Boolean.valueOf, so openExternally=false
     * overrides yuduBrowser=system. Opaque links throw from getQueryParameterNames and give false.
     */
    public static boolean shouldOpenInSystemBrowser(final String s) {
        final Uri parse = Uri.parse(s);
        Set<String> set;
        try {
            set = parse.getQueryParameterNames();
        }
        catch (UnsupportedOperationException ex) {
            return false;
        }
        boolean result;
        if (set.contains("openExternally")) {
            result = Boolean.valueOf(parse.getQueryParameter("openExternally"));
        }
        else {
            result = (set.contains("yuduBrowser") && parse.getQueryParameter("yuduBrowser").equalsIgnoreCase("system"));
        }
        return result;
    }
}
