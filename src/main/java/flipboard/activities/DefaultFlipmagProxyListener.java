/*
 * Dialog click handler that stores a fixed URL as the flipmag proxy server preference, then passes
 * the same URL to the settings fragment's preference change listener.
 */
package flipboard.activities;

import android.content.DialogInterface;

/**
* Handles clicks for the flipmag proxy server option.
*/
final class DefaultFlipmagProxyListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    DefaultFlipmagProxyListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The which argument is ignored, so every button wired to this listener applies the same URL.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.prefs.edit().putString("flipmag_proxy_server", "http://cdn.example/beta/mag").apply();
        fragment.preferenceChangeListener.onPreferenceChange(fragment.findPreference("flipmag_proxy_server"), "http://cdn.example/beta/mag");
    }
}
