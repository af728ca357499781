/*
 * Adds the typed URL to the stored set of ad-server base URLs and keeps the size key equal to the
 * set's size.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

import java.util.HashSet;

final class AddAdServerListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment fragment;

    AddAdServerListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The stored set is copied into a new HashSet before adding, because a set returned by
        // SharedPreferences.getStringSet must not be modified.
        HashSet<String> base_urls = new HashSet<>(this.fragment.prefs.getStringSet("ad_server_base_urls", new HashSet<String>()));
        // Every space is removed, so " a b.test " becomes "ab.test". A URL already in the set
        // leaves both the set and its size unchanged.
        base_urls.add(this.editText.getText().toString().trim().replace(" ", ""));
        this.fragment.prefs.edit().remove("ad_server_base_urls").putStringSet("ad_server_base_urls", base_urls).putInt("ad_server_base_urls_size", base_urls.size()).apply();
    }
}
