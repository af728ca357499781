/*
 * Attribution row for a social feed item: a bold "author on service" title, the service's icon and
 * a row of like, comment and share buttons rebuilt on each bind. bindItem resolves the original
 * item, removes the previous buttons and inflates only those the original item allows.
 * updateButtons restyles them using the last* fields as a cache of the state it last applied.
 * onMeasure stacks the title over one button row, and onLayout places the icon, title and buttons
 * from those measurements.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;

import java.util.ArrayList;

public class AttributionSocial extends AttributionBase {
    /**
     * Set by bindItem to the original of the primary item; the title, icon, buttons and
     * updateButtons all read it.
     */
    FeedItem originalItem;
    /**
     * When true, bindItem hides the title and service icon. It is read only during bindItem, so it
     * must be set before binding.
     */
    private boolean showSocialButtonsOnly;

    public AttributionSocial(Context context, AttributeSet attr) {
        super(context, attr);
        // Any context that is not a FlipboardActivity throws ClassCastException here.
        this.activity = (FlipboardActivity) context;

        buttons = new ArrayList<View>();

        setOnClickListener(new AttributionSocial$1(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (FLTextView) findViewById(R.id.attribution_title);
        serviceIconView = (FLMediaView) findViewById(R.id.attribution_service_icon);
        ButterKnife.bind(this);
    }

    @Override
    public final void bindItem(final Section section, final FeedItem item) {
        this.feedItem = item;
        this.section = section;
        setTag(item);
        // Dropping the old buttons from both the layout and the list keeps a rebound row from
        // stacking duplicates.
        for (View v : buttons) {
            removeView(v);
        }
        buttons.clear();

        primaryItem = item.getPrimaryItem();
        originalItem = primaryItem.getOriginal();
        final ConfigService service = FlipboardManager.instance.getConfigService(originalItem.socialServiceName());
        String authorDisplayName = originalItem.getAuthorDisplayName();
        if (authorDisplayName != null && !showSocialButtonsOnly) {
            titleView.setVisibility(View.VISIBLE);
            // The bold span covers characters 0 to the author name's length, so it lines up with
            // the name only when the format starts with it; "Ann on Service" bolds "Ann".
            String formatString = Format.format(getResources().getString(R.string.on_service), authorDisplayName, service.displayName());
            SpannableString boldFormat = new SpannableString(formatString);
            boldFormat.setSpan(new StyleSpan(Typeface.BOLD), 0, authorDisplayName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(boldFormat);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The icon is hidden for googlereader items, when the service has no icon64URL, or in
        // buttons-only mode.
        if (originalItem.service.equals("googlereader") || service.icon64URL == null || showSocialButtonsOnly) {
            serviceIconView.setVisibility(View.GONE);
        } else {
            ImageLoader.with(getContext()).load(service.icon64URL).into(serviceIconView);
        }

        if (!originalItem.isFlipboardItem()) {

            if (originalItem.canLike) {
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                buttons.add(likeButton);
                // The click handler reads this tag back to know which item to like.
                likeButton.setTag(originalItem);
                likeButton.setOnClickListener(new AttributionSocial$2(this, section));
            }

            if (originalItem.canReply) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini,
                        null);
                commentButton.setId(R.id.attribution_comment_button);
                buttons.add(commentButton);
                commentButton.setTag(item);
                addView(commentButton);
                commentButton.setOnClickListener(new AttributionSocial$3(this, section));
            }

            if (originalItem.canShare(service)) {
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text_mini,
                        null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                buttons.add(shareButton);
                shareButton.setOnClickListener(new AttributionSocial$4(this, section, item));
            }


            if (originalItem.canReply || originalItem.canLike) {
                setCommentary(originalItem.commentary);
            }
        }

        // Clearing the flag makes updateButtons configure every new button whatever the cached
        // state is.
        buttonsUpdated = false;
        updateButtons();
    }


    @Override
    public void setInverted(boolean inverted) {
        // Restyling happens only on a real change and only once a bind has set originalItem, which
        // updateButtons dereferences.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            if (originalItem != null) {
                updateButtons();
            }
        }
        setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        int y = 0;
        // The icon's measured width comes from the previous pass (0 on the first), because the
        // icon is measured further down.
        int maxTextWidth = width - serviceIconView.getMeasuredWidth() - (itemSpace * 2);

        if (titleView.getVisibility() != GONE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            y += titleView.getMeasuredHeight() + spacing;
        }

        if (serviceIconView.getVisibility() != GONE) {
            // The icon is a square as tall as the title, so a 40px title gives a 40x40 icon.
            serviceIconView.measure(
                    MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);
        // buttons sit in one row, so only the last visible button's height counts
        int buttonsHeight = 0;
        for (View button : buttons) {
            if (button.getVisibility() != GONE) {
                button.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
                buttonsHeight = button.getMeasuredHeight();
            }
        }
        y += buttonsHeight;
        // Height is the title plus spacing when the title shows, plus one button row: title 40,
        // spacing 8 and buttons 32 give 80.
        setMeasuredDimension(width, y);
    }

    @Override
    protected final void updateButtons() {
        // Missing commentary counts as zero likes.
        boolean hasLikes = this.originalItem.commentary != null && this.originalItem.commentary.likeCount > 0;
        String serviceName = originalItem.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceName);
        // The like button is refreshed on the first run after a bind, or when its liked state,
        // whether any likes exist, or the inversion has changed.
        if (!buttonsUpdated || this.originalItem.isLiked != lastLiked || lastHasLikes != hasLikes
                || lastInverted != inverted) {
            lastLiked = originalItem.isLiked;
            if (likeButton != null) {
                likeButton.configure(service, AttributionButtonWithText.Type.like, lastLiked, inverted);
            }
            lastHasLikes = hasLikes;
        }

        // The comment and share buttons and the title colour depend only on inversion, so they are
        // refreshed only on the first run or when it flips.
        if (!buttonsUpdated || lastInverted != inverted) {
            if (commentButton != null) {
                commentButton.configure(service, AttributionButtonWithText.Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.configure(service, AttributionButtonWithText.Type.share, false, inverted);
            }
            titleView.setTextColor(getResources()
                    .getColor(inverted ? R.color.white : R.color.true_black));
        }

        buttonsUpdated = true;
        // lastInverted is saved only after both checks have compared against it.
        lastInverted = inverted;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = spacing;
        int y = spacing;

        // With the icon gone, iconRight stays at x, giving it a zero-width box; with spacing 8 the
        // title starts at 16.
        int iconRight = x;
        if (serviceIconView.getVisibility() != GONE) {
            iconRight += (serviceIconView.getMeasuredWidth());
        }

        serviceIconView.layout(x, y, iconRight, y + serviceIconView.getMeasuredHeight());

        x = iconRight + spacing;
        titleView.layout(x, y, x + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());

        y += titleView.getMeasuredHeight();

        // Buttons start at the title's bottom edge, lined up with its left side.
        layoutViewsHorizontally(x, y, buttons);
    }

    public void setOnlyShowSocialButtons(boolean showSocialButtonsOnly) {
        this.showSocialButtonsOnly = showSocialButtonsOnly;
    }

}
