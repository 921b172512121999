/*
 * Lists the kinds of access an Access object can have. Gson converts each constant to and from the
 * string in its SerializedName annotation.
 */
package com.zalvitro.androidreader.downloads.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Accessibility types for {@link com.zalvitro.androidreader.downloads.Access Access} objects.
 */
public enum AccessibilityType {

    @SerializedName("acquirable")
    ACQUIRABLE,

    @SerializedName("restricted")
    RESTRICTED,

    @SerializedName("restrictedWithFreePages")
    RESTRICTED_WITH_FREE_PAGES,

    @SerializedName("purchased")
    PURCHASED,

    @SerializedName("purchasable")
    PURCHASABLE;
}
