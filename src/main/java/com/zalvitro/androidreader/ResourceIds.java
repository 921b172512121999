/*
 * Static integer Android resource ids, assigned in a static initializer when the class is first
 * used; the web view client and the access store read them as message and title ids.
 */
package com.zalvitro.androidreader;

/**
 * String ids of the web view client and the access store; appUrlScheme is StringIds.urlScheme.
 */
public abstract class ResourceIds
{
    public static int appUrlScheme;
    public static int customUrlScheme;
    public static int noActivityForUrl;
    public static int emailChooserRequest;
    public static int browserViewRequest;
    public static int dialerRequest;
    public static int accessLoadError;
    public static int accessSaveError;
    public static int errorTitle;

    static
    {
        // Copies the int once at class initialization, so a later change to StringIds.urlScheme is
        // not seen here.
        appUrlScheme = StringIds.urlScheme;
        customUrlScheme = 2131689667;
        noActivityForUrl = 2131689668;
        emailChooserRequest = 2131689669;
        browserViewRequest = 2131689670;
        dialerRequest = 2131689671;
        accessLoadError = 2131689672;
        accessSaveError = 2131689673;
        errorTitle = 2131689674;
    }
}
