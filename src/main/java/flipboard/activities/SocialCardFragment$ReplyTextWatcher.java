/*
 * After every edit of the reply box, updates the remaining-character counter and whether the send
 * button is enabled.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import flipboard.app.R;
import flipboard.util.FlipboardUtil;

final class SocialCardFragment$ReplyTextWatcher implements TextWatcher {
    final SocialCardFragment fragment;

    SocialCardFragment$ReplyTextWatcher(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean validStatus = true;
        if (fragment.characterLimited) {
            FlipboardUtil.applyViewPadding(fragment.responseLengthView, 0);

            // The count applies only for Twitter and Weibo. For example, 150 typed characters give
            // 140 - 150 = -10, which is shown in red and disables sending.
            int remainingLength = SocialCardFragment.TWITTER_CHARACTER_LIMIT - fragment.replyBox.getText().length();
            fragment.responseLengthView.setText(String.valueOf(remainingLength));
            validStatus = remainingLength >= 0;
            fragment.responseLengthView.setTextColor(fragment.getResources().getColor(validStatus ? R.color.text_lightgray : R.color.red));
        }

        // Sending requires non-empty text and, when limited, a count of zero or more; the button
        // is made visible either way.
        fragment.sendButton.setEnabled(validStatus && fragment.replyBox.getText().length() > 0);
        fragment.sendButton.setVisibility(View.VISIBLE);
    }
}
