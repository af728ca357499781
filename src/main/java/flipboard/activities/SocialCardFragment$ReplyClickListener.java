/*
 * Makes the send button visible when the reply box itself is clicked; any other view that uses
 * this listener is ignored because it fails the identity check against replyBox.
 */
package flipboard.activities;

import android.view.View;

import flipboard.toolbox.DisplayUtil;

/**
 * Shows the send button when the reply box is tapped.
 */
final class SocialCardFragment$ReplyClickListener implements View.OnClickListener {
    final SocialCardFragment fragment;

    SocialCardFragment$ReplyClickListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == fragment.replyBox) {
            DisplayUtil.setVisibility((View) fragment.sendButton, View.VISIBLE);
        }
    }
}
