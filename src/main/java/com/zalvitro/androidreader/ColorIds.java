/*
 * Holds color identifiers as public static ints assigned in a static initializer, so none are
 * final.
 */
package com.zalvitro.androidreader;

public abstract class ColorIds
{
    public static int accentColor;
    public static int dividerColor;
    public static int textColor;

    static
    {
        accentColor = 2131099677;
        dividerColor = 2131099692;
        textColor = 2131099728;
    }
}
