/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * an option shown as a line of text, given either as a string resource or as text.
 */
package com.helpshift.support.model;

public class TextOption {
    private final String text;
    private final int textResId;

    public TextOption(String text, int textResId) {
        this.text = text;
        this.textResId = textResId;
    }

    public String getText() {
        return text;
    }

    /** A string resource id, or 0 when the option is given as text. */
    public int getTextResId() {
        return textResId;
    }
}
