/*
 * Declares the operations a host component offers, reached by name from elsewhere in the app:
 * calling native and JavaScript functions by name with string arguments, loading pages and post
 * requests, login, session and modal dialogs, drawer and toolbar control, category and edition
 * handling, permissions, and launching outside activities. Only signatures are given here, so call
 * order, shared state and behaviour on bad input belong to the implementing class.
 */
package com.zalvitro.androidreader;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public interface AppApi
{
    /**
     * fn names the function to call; the varargs lets a caller pass any number of string
     * arguments, including none.
     */
    void callNative(String fn, String... args);

    void executeJs(String fn, String... args);

    void setPosition(long position, String encodedId);

    void setLatestEdition(String latestEdition);

    void openMainPage(String url);

    void showQueuedErrorMessage();

    void shareText(String data);

    void updateBrowserButtons();

    void handlePendingIntent();

    void reauthenticateIfDue();

    void setTitle(String title);

    void openDrawer();

    void loadUrl(String url);

    void onMainPageFinished(String url);

    void openInAppBrowser(String url);

    void login(String username, String password);

    void updateStatus(String html, boolean visible, String cssClass);

    void closeLoginBox();

    boolean hasPendingIntent();

    void resetPassword(String username);

    void loadPostUrl(String url, String postData, boolean clearCookies);

    void setPreviewMode(boolean previewMode);

    void showLoginBox(String[] messages);

    void showModal(String[] texts);

    /**
     * editionId is a boxed Long, so the type itself admits null, unlike the primitive long in
     * setPosition.
     */
    void goLatestEdition(Long editionId, String accessibility, String state);

    void closeDrawer();

    /**
     * Takes a raw List, so the compiler checks nothing about the element types.
     */
    void startActivitiesOrToast(List intents, int errorMessageId);

    void showSessionMessage(String message);

    void sendMainMessage(String message);

    void closeSessionDialog();

    void loadSavedCategories();

    void checkForcedSecurity();

    /**
     * Unlike startActivitiesOrToast, this single-intent variant reports its outcome as a boolean.
     */
    boolean startActivityOrToast(Intent intent, int errorMessageId);

    void setDrawerLocked(boolean locked);

    void applyOption(boolean enabled, String viewID);

    void showLoginMessage(String text, boolean isError);

    void loadCustomTabs();

    void showMainFragment();

    void showOpenEditionModal(String[] texts);

    void openUri(Uri uri);

    void sendUserCredentials();

    void setCategories(String categories);

    void openArticleView(String url);

    void sendEditionList(String editionList);

    void sendSideMessage(String message);

    void queueErrorMessage(String message);

    void setDownloadCategories(String hierarchy);

    void reloadMainWithParams(String params);

    boolean hasPermission(String permission);

    void showSessionDialog(String buttonText, String showButton);

    void showSettings();

    void saveCategories(String categories);

    void openPdf(String url);

    void selectCategory(String categoryKey);

    void trackEvent(String data);
}
