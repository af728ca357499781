/*
 * Card for one feed item that inflates its own layout in the constructor, picks up the image,
 * title and subtitle views once inflation finishes, and on tap opens either the linked section or
 * the item's detail screen. Callers set item; section is never read here.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class SocialCardMainItem extends FLRelativeLayout {
    public FeedItem item;
    public Section section;

    public FLMediaView imageView;
    public FLStaticTextView titleView;
    public FLLabelTextView subtitleView;

    /**
     * The other two constructors chain here, so each instance inflates its layout into itself
     * once.
     */
    public SocialCardMainItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.social_card_main_item, this, true);
    }

    public SocialCardMainItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialCardMainItem(Context context) {
        this(context, null);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (FLMediaView) findViewById(R.id.item_image);
        titleView = (FLStaticTextView) findViewById(R.id.toptext);
        subtitleView = (FLLabelTextView) findViewById(R.id.bottomtext);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing while item is null.
                if (item != null) {
                    // Built from the item; its tocSection remoteid keys both the detail intent and
                    // the lookup in the current user's sections.
                    Section itemSection = new Section(item);
                    Context context = getContext();
                    Intent intent;
                    // section items open the linked section, everything else opens in the detail view
                    if (item.isSection() && item.sectionLinks != null && item.sectionLinks.size() > 0) {
                        // Only the first section link's remoteid is used.
                        intent = Section.createSectionIntent(context, item.sectionLinks.get(0).remoteid, "social_card");
                    } else {
                        intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("sid", itemSection.tocSection.remoteid);
                        intent.putExtra("extra_current_item", item.id);
                        // The item's section is added to the current user only when no section
                        // with that remoteid is already there, so repeated taps do not add it
                        // twice.
                        if (FlipboardManager.instance.currentUser.findSection(itemSection.tocSection.remoteid) == null) {
                            FlipboardManager.instance.currentUser.addSection(itemSection, true, true, null);
                        }
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

}
