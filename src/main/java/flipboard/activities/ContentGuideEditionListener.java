/*
 * Switches to the content-guide edition picked in a list dialog. It moves the currentEdition flag,
 * shows a dialog tagged "progress" that ContentGuideDoneRunnable later closes by that tag, and
 * stores or clears the language and locale. It then refreshes any cached contentGuide.json entry
 * and reloads the guide.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.model.ConfigEdition;
import flipboard.service.FlipboardManager;

import java.util.List;

final class ContentGuideEditionListener implements DialogInterface.OnClickListener {
    final List editions;
    final ConfigEdition previousEdition;
    final SettingsFragment fragment;

    ContentGuideEditionListener(SettingsFragment fragment, List editions, ConfigEdition previousEdition) {
        this.fragment = fragment;
        this.editions = editions;
        this.previousEdition = previousEdition;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // `which` indexes the edition list directly, so the dialog items must follow the order of
        // `editions`.
        ConfigEdition edition = (ConfigEdition) this.editions.get(which);
        this.previousEdition.currentEdition = false;
        edition.currentEdition = true;
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setMessage(R.string.loading);
        progressDialog.show(this.fragment.flipboardActivity.getSupportFragmentManager(), "progress");
        // Runs the pending transaction now so the progress fragment is attached, and can be found
        // by its tag, before loading starts.
        this.fragment.flipboardActivity.getSupportFragmentManager().executePendingTransactions();
        FlipboardManager manager = this.fragment.flipboardManager;
        String language = edition.language;
        String locale = edition.locale;
        SharedPreferences.Editor editor = manager.preferences.edit();
        // Only the pair of system sentinels clears both keys. Any other pair is stored as is,
        // including one where only one value is a sentinel.
        if (language.equals("language_system") && locale.equals("locale_system")) {
            editor.remove("content_guide_language").remove("content_guide_locale");
        } else {
            editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
        }
        editor.apply();
        // The lookup and the refresh run under the cache map's own lock. A missing entry is
        // skipped.
        synchronized (manager.cacheEntries) {
            if (manager.cacheEntries.get("contentGuide.json") != null) {
                manager.cacheEntries.get("contentGuide.json").refresh();
            }
        }
        SettingsFragment.loadContentGuide(this.fragment);
    }
}
