/*
 * Holds a style identifier as a public static int set in a static initializer.
 */
package com.zalvitro.androidreader;

public abstract class StyleIds
{
    public static int styleDefault;

    static
    {
        styleDefault = 2131755013;
    }
}
