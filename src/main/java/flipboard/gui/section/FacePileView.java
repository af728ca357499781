/*
 * Shows a row of circular friend avatars above a grey count line. Every constructor calls
 * initViews, which builds a vertical layout holding the avatar container and a 13dp count text.
 * setItems rebuilds the avatar row from a list of feed items. It adds one tappable avatar for each
 * item that is a status with a valid author image URL and an author section link, and it shows how
 * many were added.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;
import flipboard.util.SocialHelper;

import java.util.List;

public class FacePileView extends LinearLayout {
    private LinearLayout avatarContainer;
    private FLStaticTextView countText;


    public FacePileView(Context context) {
        super(context);
        initViews();
    }

    public FacePileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FacePileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called from all three constructors, so the child views exist however the view is created.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        avatarContainer = new LinearLayout(getContext());
        addView(avatarContainer);

        countText = new FLStaticTextView(getContext());
        countText.setTextColor(getResources().getColor(R.color.grey_text_attribution));
        // The size is 13dp.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        LinearLayout.LayoutParams countTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A very small top margin keeps the count text apart from the avatar row.
        countTextLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_space_very_small);
        addView(countText, countTextLayoutParams);
    }

    public void setItems(List<FeedItem> items) {
        // Clears earlier avatars, so each call replaces the row instead of appending to it.
        avatarContainer.removeAllViews();
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.author_icon_size);
        // One LayoutParams object is shared by all avatars: a square of author_icon_size with an
        // item_space gap on the right.
        LinearLayout.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatarLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_space);
        // Counts avatars actually added, not items. For example, five items of which two are not
        // statuses give 3; skipped items leave no trace.
        int imageCount = 0;
        for (int i = 0, size = items.size(); i < size; i++) {
            FeedItem item = items.get(i);
            if (item.isStatus() && item.authorImage != null && item.authorImage.hasValidUrl()) {
                final FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
                if (authorSectionLink != null) {
                    ImageView imageView = new ImageView(getContext());
                    ImageLoader.with(getContext()).circleCrop().placeholder(R.drawable.avatar_default)
                            .load(item.authorImage)
                            .into(imageView);
                    avatarContainer.addView(imageView, avatarLayoutParams);
                    imageCount++;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an avatar builds a new Section from that author's link and
                            // opens it.
                            SocialHelper.openSectionInContext(new Section(authorSectionLink), getContext(), "layout");
                        }
                    });
                }
            }
        }
        // The count of added avatars fills the shared_by_n_of_your_friends format; with no
        // qualifying items it reports 0.
        countText.setText(Format.format(getResources().getString(R.string.shared_by_n_of_your_friends), imageCount));
    }

}
