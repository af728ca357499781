/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * one FAQ section, as the SDK's adapters show it.
 */
package com.helpshift.support;

public class Section {
    public String id;
    public String title;
}
