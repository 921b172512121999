/*
 * Holds view identifiers as public static ints assigned in a static initializer, so they are not
 * final and are read at run time rather than as compile-time constants. DownloadsToolbar passes
 * them to findViewById to bind its toolbar, spinner, segment group and buttons.
 */
package com.zalvitro.androidreader;

public abstract class ViewIds
{
    public static int mainContainer;
    public static int titleText;
    public static int progressBar;
    public static int segmentedGroup;
    public static int ownedLabel;
    public static int downloadedLabel;
    public static int openButton;
    public static int actionButton;
    public static int filterSpinner;
    public static int searchView;
    public static int toolbar;
    public static int prevButton;
    /**
     * DownloadsToolbar binds its close button through downloadsButton and its reload button
     * through shareButton, so changing these fields changes which views those controls attach to.
     */
    public static int downloadsButton;
    public static int nextButton;
    public static int browserButton;
    public static int shareButton;
    public static int categorySpinner;
    public static int overflowButton;

    public static int emptyView;
    public static int tabLayout;
    public static int footerView;
    public static int webViewContainer;
    public static int listView;
    public static int headerView;

    static
    {
        mainContainer = 2131296327;
        titleText = 2131296328;
        progressBar = 2131296338;
        segmentedGroup = 2131296344;
        ownedLabel = 2131296356;
        downloadedLabel = 2131296395;
        openButton = 2131296397;
        actionButton = 2131296398;
        filterSpinner = 2131296413;
        searchView = 2131296448;
        toolbar = 2131296483;
        prevButton = 2131296484;
        downloadsButton = 2131296485;
        nextButton = 2131296486;
        browserButton = 2131296487;
        shareButton = 2131296488;
        categorySpinner = 2131296489;
        overflowButton = 2131296501;
        emptyView = 2131296512;
        tabLayout = 2131296513;
        footerView = 2131296514;
        webViewContainer = 2131296515;
        listView = 2131296516;
        headerView = 2131296517;
    }
}
