/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * one FAQ entry, as the SDK's adapters show it.
 */
package com.helpshift.support;

import java.util.List;

public class Faq {
    public String id;
    public String title;
    /** The words of the current search that matched this entry, highlighted in its title. */
    public List<String> searchTerms;
}
