/*
 * Keeps the compose post text and the fragment's shortened link in step after each edit. The two
 * earlier callbacks do nothing. All the work is in afterTextChanged, which reads the post view's
 * text again rather than using the Editable it is given.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;

final class ComposeFragmentClosure implements TextWatcher {
    final ComposeFragment fragment;
    final View view;

    ComposeFragmentClosure(ComposeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // A Twitter post that ends in the link suffix minus its last character has had that
        // character deleted, so the whole suffix is dropped; any other edit removes the short link.
        boolean isTwitter = this.fragment.selectedAccount != null && "twitter".equals(this.fragment.selectedAccount.getService());
        String text = ((TextView) this.view.findViewById(R.id.compose_post)).getText().toString();
        // The link is removed when any of these holds: the account is not Twitter, there is no
        // suffix, or the text does not end with the suffix less its last character. linkSuffix()
        // needs at least one character here, since substring(0, length - 1) is taken of it.
        if (!isTwitter || this.fragment.linkSuffix() == null || text == null || !text.endsWith(this.fragment.linkSuffix().substring(0, this.fragment.linkSuffix().length() - 1))) {
            this.fragment.removeShortenedLink(this.view);
            this.fragment.linkChanged = true;
            return;
        }
        // Cuts the remaining part of the suffix. For example, with the suffix "abcd" and text "hi
        // abc", length - 3 characters are kept, giving "hi ".
        text = text.substring(0, text.length() - (this.fragment.linkSuffix().length() - 1));
        EditText postEdit = (EditText) this.view.findViewById(R.id.compose_post);
        postEdit.setText(text);
        // Moves the cursor to the end of the shortened text, so typing continues where the user
        // was.
        postEdit.setSelection(text.length());
    }
}
