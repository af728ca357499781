/*
 * Sends the typed reply when the user has an account for the fragment's service, and otherwise
 * asks the user to get one first.
 */
package flipboard.activities;

import flipboard.model.FLObject;
import flipboard.service.Account;
import flipboard.service.ApiService;
import flipboard.util.SocialHelper;

final class SocialCardFragment$ReplyRunnable implements Runnable {
    final SocialCardFragment fragment;

    SocialCardFragment$ReplyRunnable(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Stops if onCreateView returned null or the view is gone, since replyBox would be
        // missing.
        if (fragment.getView() == null) {
            return;
        }

        Account account = fragment.flipboardManager.currentUser.getAccountByService(fragment.service.id);
        // Without an account, the flipboard service prompts account creation and other services
        // start a login; either way nothing is sent in this run and the text stays in the box.
        if (account == null) {
            if ("flipboard".equals(fragment.service.id)) {
                SocialHelper.createAccountPrompt((FlipboardActivity) fragment.getActivity(), "social_card_view");
            } else {
                SocialHelper.loginForService((FlipboardActivity) fragment.getActivity(), fragment.service, new SocialCardFragment$ReplyRunnable$LoginListener(this));
            }
        } else {
            FLObject[] mentions = fragment.replyBox.getMentions();
            String replyMessage = fragment.replyBox.getStrippedText();
            //Add the comment locally, then post it to the server
            if (fragment.primaryItem.addCommentOnUIThread(String.valueOf(replyMessage)) != null) {
                ApiService.getInstance().comment(fragment.secondaryItem.getPrimaryItem().getSocialId(), String.valueOf(replyMessage), mentions).b(rx.f.j.b())
                        .a(rx.a.b.a_2.a())
                        .a(new SocialCardFragment$ReplyRunnable$ReplySubscriber(this, mentions));
                fragment.prefillReplyText();
            }
        }
    }
}
