/*
 * Copies the text typed into a dialog field into the set of server base URLs kept in the settings
 * fragment's preferences, and stores the set's size under a second key. Spaces are stripped before
 * saving.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

/**
* Adds a manual Server URL to the list.
*/
final class AddServerListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;
    final FLEditText editText;

    AddServerListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Works on a new HashSet copy, because the set returned by getStringSet must not be
        // changed in place.
        HashSet<String> set = new HashSet<>(fragment.prefs.getStringSet("server_base_urls", new HashSet<String>()));
        final String trimmed = editText.getText().toString().trim().replace(" ", "");
        set.add(trimmed);
        // The stored size is counted after adding, so a URL already in the set leaves both the set
        // and the size unchanged.
        fragment.prefs.edit().remove("server_base_urls").putStringSet("server_base_urls", set).putInt("server_base_urls_size", set.size()).apply();
    }
}
