/*
 * Reveals the send button when the reply box gains focus; losing focus changes nothing, so this
 * listener never hides the button again.
 */
package flipboard.activities;

import android.view.View;

import flipboard.toolbox.DisplayUtil;

final class SocialCardFragment$ReplyFocusListener implements View.OnFocusChangeListener {
    final SocialCardFragment fragment;

    SocialCardFragment$ReplyFocusListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            DisplayUtil.setVisibility((View) fragment.sendButton, View.VISIBLE);
        }
    }
}
