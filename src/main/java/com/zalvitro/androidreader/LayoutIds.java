/*
 * Holds layout identifiers as public static ints assigned in a static initializer, so none are
 * final and callers read whatever value the fields hold.
 */
package com.zalvitro.androidreader;

public abstract class LayoutIds
{
    public static int itemLayoutA;
    public static int itemLayoutB;
    public static int itemLayoutC;
    public static int itemLayoutD;
    public static int itemLayoutE;
    public static int itemLayoutF;
    public static int dropDownLayout;
    public static int spinnerLayout;

    public static int activityBase;
    public static int mainFragmentLayout;
    public static int sideFragmentLayout;
    public static int dialogOpenEdition;
    public static int dialogLogin;
    public static int dialogSession;

    static
    {
        itemLayoutA = 2131492892;
        itemLayoutB = 2131492893;
        itemLayoutC = 2131492897;
        itemLayoutD = 2131492898;
        itemLayoutE = 2131492900;
        itemLayoutF = 2131492901;
        // DownloadsToolbar builds its category spinner adapter with spinnerLayout for the closed
        // spinner and dropDownLayout for the open list.
        dropDownLayout = 2131492929;
        spinnerLayout = 2131492930;
        activityBase = 2131492944;
        mainFragmentLayout = 2131492945;
        sideFragmentLayout = 2131492946;
        dialogOpenEdition = 2131492947;
        dialogLogin = 2131492948;
        dialogSession = 2131492949;
    }
}
