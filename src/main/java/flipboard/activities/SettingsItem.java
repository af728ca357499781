/*
 * Describes one settings row: either a section header or a titled row, with an optional footer,
 * image and checkbox bound to a boolean preference. Subclasses may override getFooter and
 * onSelected.
 */
package flipboard.activities;

class SettingsItem {
    String imageUrl = null;
    boolean isHeader;
    String footer;
    boolean hasCheckbox;
    boolean defaultValue;
    String prefKey;
    String title;

    SettingsItem(String title)
    {
        // The char argument only selects the private constructor.
        this(title, (char)0);
    }

    private SettingsItem(String title, char marker)
    {
        this.title = title;
        this.footer = null;
        this.prefKey = null;
        this.hasCheckbox = false;
        this.defaultValue = false;
    }

    // Creates a section header item
    SettingsItem(String title, byte marker)
    {
        this.title = title;
        this.hasCheckbox = false;
        this.isHeader = true;
    }

    String getFooter() {
        return footer;
    }

    void onSelected()
    {
    }
}
