/*
 * Wires GiftCover's annotated fields to their child views by id, casting each to the field's type,
 * and reads two dimension resources into topicMargin and maxBottomMargin. findRequiredView fails
 * when an id is absent, so the inflated gift cover layout must contain every id listed here.
 * unbind nulls the view fields but leaves the two dimension ints as they are.
 */
package flipboard.gui.section.cover;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;

public class GiftCover$$ViewBinder<T extends GiftCover> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup passes a description naming the field, used in the error message when the
        // view is missing or has the wrong type.
        target.coverImageView = (FLMediaView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_cover_image, "field 'coverImageView'"),
                R.id.gift_cover_image,
                "field 'coverImageView'");
        target.logoView = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_cover_logo, "field 'logoView'"),
                R.id.gift_cover_logo,
                "field 'logoView'");
        target.giftTopicView1 = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_topic_1, "field 'giftTopicView1'"),
                R.id.gift_topic_1,
                "field 'giftTopicView1'");
        target.giftTopicView2 = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_topic_2, "field 'giftTopicView2'"),
                R.id.gift_topic_2,
                "field 'giftTopicView2'");
        target.giftTopicView3 = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_topic_3, "field 'giftTopicView3'"),
                R.id.gift_topic_3,
                "field 'giftTopicView3'");
        target.ribbon = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_ribbon, "field 'ribbon'"),
                R.id.gift_ribbon,
                "field 'ribbon'");
        target.titleTextView = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_title, "field 'titleTextView'"),
                R.id.gift_title,
                "field 'titleTextView'");
        target.descriptionTextView = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_description, "field 'descriptionTextView'"),
                R.id.gift_description,
                "field 'descriptionTextView'");
        // senderAttributionView is declared as a plain View, so no cast step is needed.
        target.senderAttributionView = (View) finder.findRequiredView(source,
                R.id.gift_sender_attribution,
                "field 'senderAttributionView'");
        target.senderName = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_sender_name, "field 'senderName'"),
                R.id.gift_sender_name,
                "field 'senderName'");
        target.senderAvatar = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_sender_avatar, "field 'senderAvatar'"),
                R.id.gift_sender_avatar,
                "field 'senderAvatar'");
        target.tos = (FLTextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.gift_tos, "field 'tos'"),
                R.id.gift_tos,
                "field 'tos'");
        // Dimensions are read through the source's context, so they follow that context's resource
        // configuration.
        Resources res = finder.getContext(source).getResources();
        // topicMargin takes the cover side padding and maxBottomMargin takes the item spacing.
        target.topicMargin = res.getDimensionPixelSize(R.dimen.home_feed_cover_side_padding);
        target.maxBottomMargin = res.getDimensionPixelSize(R.dimen.item_space);
    }

    @Override
    public void unbind(T target) {
        // Clearing the references lets the target drop its child views after unbinding.
        target.coverImageView = null;
        target.logoView = null;
        target.giftTopicView1 = null;
        target.giftTopicView2 = null;
        target.giftTopicView3 = null;
        target.ribbon = null;
        target.titleTextView = null;
        target.descriptionTextView = null;
        target.senderAttributionView = null;
        target.senderName = null;
        target.senderAvatar = null;
        target.tos = null;
    }
}
