/*
 * Groups settings rows; each section starts with a header item holding its title.
 */
package flipboard.activities;

import java.util.ArrayList;

final class SettingsSection {
    ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();

    public SettingsSection(String title) {
        this.items.add(new SettingsItem(title, (byte)0));
    }
}
