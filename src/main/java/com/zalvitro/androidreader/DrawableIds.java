/*
 * Holds an Android resource id for the notification icon.
 */
package com.zalvitro.androidreader;

public abstract class DrawableIds
{
    public static int notificationIcon;

    static
    {
        notificationIcon = 2131230833;
    }
}
