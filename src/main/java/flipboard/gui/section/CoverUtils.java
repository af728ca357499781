package flipboard.gui.section;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.cover.CoverKey;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers shared by the covers, attributions and item views: the titles, names and sources that
 * they show for an item, avatars drawn from a name, gradients and the terms-of-use text.
 */
public final class CoverUtils {

    /** Colours that avatars without an image are filled with, picked by the hash of the name. */
    private static final int[] ACCENT_COLORS = {
            0xffe12828, 0xff2f8ee1, 0xff28a05a, 0xfff0a000, 0xff8c50c8, 0xff1eaab4, 0xffe6641e, 0xff5a6e82
    };

    /** Number of items that stand beside the header item on the home feed cover. */
    private static final int COVER_EXCERPT_COUNT = 2;

    private CoverUtils() {
    }

    public static String getImageUrl(Image image, String service) {
        if (image == null || !image.hasValidUrl()) {
            return null;
        }
        return image.getLargestAvailableUrl();
    }

    /** The name of the person who posted the item (the primary item for a referral). */
    public static String getAuthorName(FeedItem item) {
        if (item == null) {
            return null;
        }
        String name = item.getPrimaryItem().getAuthorDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = item.getAuthorDisplayName();
        }
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** The title shown for an item, without markup; null when neither it nor its primary item has one. */
    public static String getItemTitle(FeedItem item) {
        if (item == null) {
            return null;
        }
        String title = item.getStrippedTitle();
        if (TextUtils.isEmpty(title) && item.getPrimaryItem() != item) {
            title = item.getPrimaryItem().getStrippedTitle();
        }
        return TextUtils.isEmpty(title) ? null : title;
    }

    public static String getItemSubtitle(FeedItem item) {
        if (item == null) {
            return null;
        }
        if (!TextUtils.isEmpty(item.subtitle)) {
            return item.subtitle;
        }
        return getAttributionSource(item);
    }

    /** The excerpt of the item: its stripped excerpt, or else the plain text of its primary item. */
    public static String getSubtitle(FeedItem item) {
        String excerpt = item.getStrippedExcerptText();
        if (TextUtils.isEmpty(excerpt)) {
            excerpt = item.getPrimaryItem().getPlainText();
        }
        return excerpt;
    }

    /** The publisher or site that the item comes from. */
    public static String getAttributionSource(FeedItem item) {
        FeedItem primary = item.getPrimaryItem();
        if (!TextUtils.isEmpty(primary.publisher)) {
            return primary.publisher;
        }
        FeedSectionLink authorLink = primary.getAuthorSectionLink();
        if (authorLink != null && !TextUtils.isEmpty(authorLink.title)) {
            return authorLink.title;
        }
        if (!TextUtils.isEmpty(primary.sourceDomain)) {
            return primary.sourceDomain;
        }
        if (primary.sourceURL != null) {
            String host = Uri.parse(primary.sourceURL).getHost();
            if (host != null) {
                return host.startsWith("www.") ? host.substring(4) : host;
            }
        }
        return null;
    }

    /** The attribution of the cover image of a section cover item. */
    public static String getCoverAttribution(FeedItem item) {
        Image image = item.getImage();
        if (image != null && !TextUtils.isEmpty(image.attribution)) {
            return image.attribution;
        }
        return TextUtils.isEmpty(item.imageAttribution) ? null : item.imageAttribution;
    }

    /** The reason the item is shown (its note), with its section links clickable. */
    public static CharSequence getReasonText(FeedItem item, Section section, String navFrom, boolean inverted) {
        FeedItem.Note reason = item.reason;
        if (reason == null || TextUtils.isEmpty(reason.text)) {
            return null;
        }
        return FLTextUtil.createLinkedTextForTheme(reason.text, reason.sectionLinks, section, item.flintAd, navFrom, inverted);
    }

    /** The magazine that the item was flipped into, as a link in the given colour; null when there is none. */
    public static CharSequence getMagazineText(FeedItem item, Section section, String navFrom, int color, boolean inverted, boolean simplified) {
        FeedSectionLink magazineLink = item.getMagazineSectionLink();
        if (magazineLink == null && item.getPrimaryItem() != item) {
            magazineLink = item.getPrimaryItem().getMagazineSectionLink();
        }
        if (magazineLink == null || TextUtils.isEmpty(magazineLink.title)) {
            return null;
        }
        if (simplified) {
            return magazineLink.title;
        }
        if (inverted) {
            return FLTextUtil.createLinkedTextForTheme(magazineLink.title, Collections.singletonList(magazineLink), section, item.flintAd, navFrom, true);
        }
        return FLTextUtil.createLinkedTextWithColor(magazineLink.title, Collections.singletonList(magazineLink), section, item.flintAd, navFrom, color);
    }

    public static int pickAccentColor(int index) {
        return ACCENT_COLORS[(index & Integer.MAX_VALUE) % ACCENT_COLORS.length];
    }

    public static Drawable loadAvatar(Context context, String name, int size) {
        return loadAvatar(context, name, size, pickAccentColor(name != null ? name.hashCode() : 0));
    }

    /** A round avatar of the given size and colour showing the first letter of the name. */
    public static Drawable loadAvatar(Context context, String name, int size, int color) {
        size = Math.max(size, 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (!TextUtils.isEmpty(name)) {
            String letter = name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase();
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            canvas.drawText(letter, size / 2f, size / 2f + bounds.height() / 2f, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A gradient from the colour at the given edge (Gravity.TOP or BOTTOM) to transparent. */
    public static Drawable createGradientDrawable(int color, int gravity) {
        GradientDrawable.Orientation orientation = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP;
        return new GradientDrawable(orientation, new int[]{color, color & 0x00ffffff});
    }

    public static Drawable createRippleDrawable(int color) {
        return new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE));
    }

    /** Blurs a copy of the bitmap; used behind the audio player controls. */
    public static Bitmap blurBitmap(Context context, Bitmap source) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        // Scaling down and back up again with filtering gives a cheap blur.
        int width = Math.max(1, source.getWidth() / 8);
        int height = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    /** The contributors of a magazine cover: the author of the cover item first. */
    public static List<CoverKey> getContributors(Section section, FeedItem coverItem) {
        List<CoverKey> contributors = new ArrayList<>();
        if (coverItem != null && !coverItem.hideContributors) {
            String name = coverItem.getAuthorDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = section.getAuthorName();
            }
            if (!TextUtils.isEmpty(name)) {
                contributors.add(new CoverKey(name, coverItem.authorImage));
            }
        }
        return contributors;
    }

    /** "by A, B, C" with at most the given number of names, followed by the count of the rest. */
    public static CharSequence buildByline(List contributors, int maxNames) {
        if (contributors == null || contributors.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contributors.size() && i < maxNames; i++) {
            names.add(((CoverKey) contributors.get(i)).key);
        }
        String joined = Format.join(", ", names);
        int rest = contributors.size() - names.size();
        if (rest > 0) {
            joined = joined + " +" + rest;
        }
        return Format.format(FlipboardApplication.instance.getString(R.string.toc_magazine_byline), joined);
    }

    /** The item of the section whose id matches the section's remote id, else the first one with an image. */
    public static FeedItem findBestItem(String remoteid, List<FeedItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (remoteid != null) {
            for (FeedItem item : items) {
                if (remoteid.equals(item.sectionID) && item.canShowOnCover()) {
                    return item;
                }
            }
        }
        for (FeedItem item : items) {
            if (item.canShowOnCover()) {
                return item;
            }
        }
        return items.get(0);
    }

    /** The items shown beside the header item on the home feed cover: titled items that may show on the cover. */
    public static FeedItem[] pickCoverItems(List<FeedItem> items, Section section, FeedItem headerItem) {
        List<FeedItem> picked = new ArrayList<>();
        for (FeedItem item : items) {
            if (picked.size() == COVER_EXCERPT_COUNT) {
                break;
            }
            if (item != headerItem && !item.hideOnCover && getItemTitle(item) != null) {
                picked.add(item);
            }
        }
        return picked.toArray(new FeedItem[picked.size()]);
    }

    public static boolean isReleaseBuild() {
        return !FlipboardManager.instance.isDebug;
    }

    /** Sets the terms-of-use and privacy-policy text, each part opening its page. */
    public static void setTermsText(TextView textView) {
        if (textView == null) {
            return;
        }
        Context context = textView.getContext();
        String terms = context.getString(R.string.terms_of_use);
        String privacy = context.getString(R.string.privacy_policy);
        String text = Format.format(context.getString(R.string.terms_and_privacy_format), terms, privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        addLink(builder, text, terms, FlipboardManager.instance.getConfigSetting().TermsOfUseURLString);
        addLink(builder, text, privacy, FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void addLink(SpannableStringBuilder builder, String text, String part, final String url) {
        int start = text.indexOf(part);
        if (start < 0 || url == null) {
            return;
        }
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FlipboardUtil.openDetailActivity(widget.getContext(), url, null);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
