package com.zalvitro.androidreader;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public interface AppApi
{
    void callNative(String fn, String... args);

    void executeJs(String fn, String... args);

    void setPosition(long position, String encodedId);

    void showError(String message);

    void showToast(String message);

    void goBack();

    void shareText(String data);

    void exitApp();

    void resetState();

    void finishActivity();

    void setTitle(String title);

    void startSearch();

    void loadUrl(String url);

    void openLink(String url);

    void logEvent(String name);

    void runScript(String script, String argument);

    void updateStatus(String html, boolean visible, String cssClass);

    void restorePurchases();

    boolean canGoBack();

    void playAudio(String url);

    void setProgress(String position, String bookId, boolean animate);

    void setLoading(boolean loading);

    void showLoginBox(String[] messages);

    void removeFiles(String[] paths);

    void reportDownload(Long downloadId, String bookId, String title);

    void showDownloads();

    void populateList(List listItems, int selectedIndex);

    void selectItem(String itemId);

    void showUrl(String data);

    void refreshPage();

    void hideLoading();

    void purchase();

    boolean startIntentForResult(Intent intent, int i);

    void setEnabledState(boolean enabled);

    void applyOption(boolean enabled, String viewID);

    void setOption(String optionId, boolean value);

    void toggleMenu();

    void clearHistory();

    void deleteFiles(String[] paths);

    void openUri(Uri uri);

    void reloadCache();

    void showMessage(String message);

    void openFile(String url);

    void openEdition(String bookId);

    void openPage(String pageId);

    void openCategory(String categoryId);

    void openMenu(String menuId);

    void openAlbum(String bookId);

    boolean isAvailable(String feature);

    void openChapter(String chapterUrl, String chapterTitle);

    void closeBook();

    void openBook(String bookId);

    void deleteBook(String bookId);

    void showDialog(String message);

    void openSearch(String bookId);
}
