package flipboard.gui;

/**
 * An entry of the bug report's locale list: the name shown and the locale's code.
 */
public class LocaleItem {
    public final String displayName;
    public final String localeCode;

    public LocaleItem(String displayName, String localeCode) {
        this.displayName = displayName;
        this.localeCode = localeCode;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
