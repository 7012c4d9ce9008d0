/*
 * Defines three permission kinds, each carrying a string identical to its constant's name.
 */
package com.lanlerel.IS241Console;

public enum PermissionType {
    ADMIN("ADMIN"),
    EDIT_PAGES("EDIT_PAGES"),
    VIEW_USERS("VIEW_USERS");

    private final String val;

    PermissionType(String val) {
        this.val = val;
    }

    /**
     * Returns the stored string, which currently equals name() for each constant.
     */
    public String getVal() {
        return val;
    }
}
