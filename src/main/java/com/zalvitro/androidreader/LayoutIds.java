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

    static
    {
        itemLayoutA = 2131492892;
        itemLayoutB = 2131492893;
        itemLayoutC = 2131492897;
        itemLayoutD = 2131492898;
        itemLayoutE = 2131492900;
        itemLayoutF = 2131492901;
        dropDownLayout = 2131492929;
        spinnerLayout = 2131492930;
    }
}
