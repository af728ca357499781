/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * whether a "contact us" entry is offered at a place in the support screens. Support chat cannot
 * be reached here, so it is offered nowhere.
 */
package com.helpshift.support;

public final class ContactUsFilter {

    public enum LOCATION {
        SEARCH_FOOTER
    }

    private ContactUsFilter() {
    }

    public static boolean showContactUs(LOCATION location) {
        return false;
    }
}
