/*
 * Builds a commentary block that lists the magazines an item was flipped into, as a Runnable so
 * the caller can post it to run later. It adds one magazine thumbnail per section link to the link
 * container and sets the header text. It then attaches the block to the parent and switches the
 * block from comment layout to non-comment layout.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;

import java.util.List;

final class CommentaryListClosure3 implements Runnable {
    final List sectionLinks;
    final ViewGroup linkContainer;
    final View commentaryView;
    final ViewGroup parentGroup;
    final CommentaryList commentaryList;

    CommentaryListClosure3(CommentaryList commentaryList, List sectionLinks, ViewGroup linkContainer, View commentaryView, ViewGroup parentGroup) {
        this.commentaryList = commentaryList;
        this.sectionLinks = sectionLinks;
        this.linkContainer = linkContainer;
        this.commentaryView = commentaryView;
        this.parentGroup = parentGroup;
    }

    @Override
    public final void run() {
        // The raw list is cast element by element, so any entry that is not a FeedSectionLink
        // throws ClassCastException partway through, after earlier thumbnails were added.
        for (FeedSectionLink sectionName : (List<FeedSectionLink>) this.sectionLinks) {
            this.linkContainer.addView(CommentaryList.createMagazineThumb(this.commentaryList, sectionName));
        }
        ((TextHost) this.commentaryView.findViewById(R.id.social_card_commentary_title)).setText(this.commentaryList.getContext().getResources().getString(R.string.social_flipped_in_header));
        // The view is attached only after its thumbnails and title are filled in.
        this.parentGroup.addView(this.commentaryView);
        // Hiding the comments middle and showing the non-comments middle must go together, or both
        // or neither section would appear.
        this.commentaryView.findViewById(R.id.social_card_comments_middle).setVisibility(View.GONE);
        this.commentaryView.findViewById(R.id.social_card_non_comments_middle).setVisibility(View.VISIBLE);
        this.commentaryView.findViewById(R.id.social_card_commentary_who_text).setVisibility(View.GONE);
    }
}
