/*
 * Records the access the reader has to one edition: its id, whether a key is needed, and an
 * AccessibilityType that defaults to RESTRICTED. Code builds instances through the create
 * factories, which fill the fields through one private helper, while AccessManager also rebuilds
 * them from JSON. createFalseAccess supplies the no-access value, and getAccessibilityString turns
 * the type into lower camel-case text.
 */
package com.zalvitro.androidreader.downloads;

import com.zalvitro.androidreader.downloads.enums.AccessibilityType;

public class Access {

    private long    editionId;
    private boolean needsKey;
    /**
     * Gson builds instances through the private no-arg constructor, so this default also covers
     * JSON that omits the field.
     */
    private AccessibilityType accessibility = AccessibilityType.RESTRICTED;


    private Access() {

    }


    public static Access create(long editionId, boolean needsKey, AccessibilityType accessibility) {
        return Access.createAccess(editionId, needsKey, accessibility);
    }

    private static Access createAccess(long editionId, boolean needsKey, AccessibilityType accessibility) {
        Access access = new Access();
        access.editionId = editionId;
        access.needsKey = needsKey;
        access.accessibility = accessibility;
        return access;
    }


    /**
     * Id -1, no key and RESTRICTED mark the absence of a stored grant. AccessManager.getAccess
     * returns this for an unknown domain or edition.
     */
    static Access createFalseAccess() {
        return Access.createAccess(-1, false, AccessibilityType.RESTRICTED);
    }


    AccessibilityType getAccessibility() {
        return accessibility;
    }


    public String getAccessibilityString() {
        // ACQUIRABLE keeps this starting value, because its case only breaks out of the switch.
        String result = "acquirable";

        switch (accessibility) {
            case RESTRICTED:
                result = "restricted";
                break;
            case RESTRICTED_WITH_FREE_PAGES:
                result = "restrictedWithFreePages";
                break;
            case PURCHASED:
                result = "purchased";
                break;
            case PURCHASABLE:
                result = "purchasable";
                break;
            case ACQUIRABLE:
                break;
        }

        return result;
    }


    /**
     * Boxes the primitive id, so the result is never null.
     */
    public Long getEditionId() {
        return editionId;
    }


    public boolean getNeedsKey() {
        return needsKey;
    }


}
