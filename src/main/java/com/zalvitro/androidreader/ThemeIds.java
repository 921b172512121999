/*
 * Holds a theme identifier as a public static int set in a static initializer.
 */
package com.zalvitro.androidreader;

public abstract class ThemeIds
{
    public static int themeDefault;

    static
    {
        themeDefault = 2131886081;
    }
}
