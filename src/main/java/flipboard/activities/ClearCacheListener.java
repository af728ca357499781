/*
 * Resets the static caches through FlipboardUtil, then shows the fragment's restart prompt.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.FlipboardUtil;

final class ClearCacheListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ClearCacheListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FlipboardUtil.resetStaticCaches();
        this.fragment.showRestartDialog();
    }
}
