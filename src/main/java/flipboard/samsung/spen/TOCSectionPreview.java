/*
 * Shows an enlarged preview of a table-of-contents section tile: a background image, a title and a
 * list of item rows, with an optional cover stories style. Each touch records its screen position
 * in onTouchEvent. onClick then tests that position against this view, the item list and each row
 * to decide what to open: a detail screen over the section's items on tablets, or the section
 * itself otherwise. Hover moves and exits become exit callbacks on the registered
 * SPenHoverListener and update the hovering flag. setIsCoverStories needs the anchor set and
 * inflation finished first.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.toc.TOCCoverStoryPage;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TOCSectionPreview extends FLRelativeLayout implements View.OnClickListener {
    private static Log log = Log.get("sectionpreview");
    /**
     * The tile this preview grows from. setIsCoverStories copies provenance text from it when it
     * is a cover story page.
     */
    public View anchor;

    public FLMediaView backgroundImage;
    public FLStaticTextView sectionTitle;
    public View gradientBottom;
    public View gradientTop;
    public LinearLayout itemListLayout;
    /**
     * Must be set before any click or hover exit, since both read it.
     */
    public Section section;

    public SPenHoverListener sPenHoverListener;

    // last touch position, used to find which child was clicked
    private float rawX;
    private float rawY;

    public FLStaticTextView coverStoryProvenance;
    public boolean isCoverStories; // true if the preview is used in cover stories mode
    public View provenanceGradient;

    /**
     * Set to true by a hover move inside the bounds. Set back to false only when an exit is
     * reported to a listener.
     */
    public boolean hovering = false;

    // the parts TOCPage fades as the preview grows from its anchor tile and shrinks back
    public View contentFrame;
    public View footerView;
    public View coverHeaderView;
    public View coverFooterView;

    public TOCSectionPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TOCSectionPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are not yet attached while the constructor runs during inflation, so
        // onFinishInflate repeats these lookups.
        backgroundImage = (FLMediaView) this.findViewById(R.id.bkgd_image);
        itemListLayout = (LinearLayout) this.findViewById(R.id.item_list_layout);
    }

    public TOCSectionPreview(Context context) {
        super(context);
    }

    public View getAnchor() {
        return anchor;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All child lookups happen here, once inflation has added the children.
        backgroundImage = (FLMediaView) this.findViewById(R.id.bkgd_image);
        itemListLayout = (LinearLayout) this.findViewById(R.id.item_list_layout);

        sectionTitle = (FLStaticTextView) findViewById(R.id.section_title);
        int toc_tile_title_size = getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size);
        // The preview title is 1.5 times the tile title size, and the int cast truncates it: a 13
        // px dimension gives 19.5, which becomes 19.
        sectionTitle.setTextSize(Typeface.NORMAL, (int) (toc_tile_title_size*1.5f));
        gradientBottom = findViewById(R.id.gradient_bottom);
        gradientTop = findViewById(R.id.gradient_top);
        coverStoryProvenance = (FLStaticTextView) findViewById(R.id.coverStoryProvenance);
        provenanceGradient = findViewById(R.id.gradient_bottom_provenance);
        // These aliases let the parts named above be faded through generic fields, whatever
        // concrete views back them.
        contentFrame = backgroundImage;
        footerView = gradientBottom;
        coverHeaderView = coverStoryProvenance;
        coverFooterView = provenanceGradient;

        // The view handles its own clicks and tells the regions apart using the last recorded
        // touch position.
        setOnClickListener(this);
    }

    public void setSPenHoverListener(SPenHoverListener sPenHoverListener) {
        this.sPenHoverListener = sPenHoverListener;
    }

    @Override
    public void onClick(View v) {
        if (isTouchInside(this)) {    //clicking outside this view should not do anything!
            if (isTouchInside(itemListLayout)) {
                // Row i of the list is matched to section.items index i. A row with no matching
                // item does nothing.
                List<FeedItem> items = section.items;
                for (int i = 0; i < itemListLayout.getChildCount(); i++) {
                    if (isTouchInside(itemListLayout.getChildAt(i))) {
                        if (items != null && items.size() > i) {
                            // On tablets the detail screen is opened over every item of the
                            // section, not the section screen.
                            if (FlipboardApplication.instance.isTabletLayout) {
                                FeedItem item = items.get(i);
                                String targetID = null;
                                // An album opens at its first sub item. An empty album logs an
                                // error and leaves the target null, so nothing opens.
                                if (item.isAlbum()) {
                                    if (item.items == null || item.items.isEmpty()) {
                                        log.error("Clicked a section preview item of type album but has no sub items");
                                    } else {
                                        FeedItem subItem = item.items.get(0);
                                        targetID = subItem.id;
                                    }
                                } else {
                                    targetID = item.id;
                                }

                                // Albums are flattened into their sub items. For items [A, album
                                // B{b1, b2}, C], the ids are [A, b1, b2, C], and clicking row 1
                                // targets b1.
                                ArrayList<String> itemIds = new ArrayList<String>();
                                for (FeedItem interestItem : items) {
                                    if (interestItem.isAlbum()) {
                                        if (interestItem.items != null && !interestItem.items.isEmpty()) {
                                            for (FeedItem subItem : interestItem.items) {
                                                itemIds.add(subItem.id);
                                            }
                                        }
                                    } else {
                                        itemIds.add(interestItem.id);
                                    }
                                }

                                if (!itemIds.isEmpty() && targetID != null) {
                                    Context context = getContext();
                                    Intent intent = new Intent(context, DetailActivity.class);
                                    intent.putExtra("sid", section.tocSection.remoteid);
                                    intent.putExtra("extra_item_ids", itemIds.toArray(new String[itemIds.size()]));
                                    intent.putExtra("extra_current_item", targetID);
                                    context.startActivity(intent);
                                }
                                // The method returns here even when no intent was started.
                                return;
                            } else {
                                // On phones the section screen opens with the clicked item's id as
                                // an extra.
                                Context context = getContext();
                                Intent i1 = section.createIntent(context, "toc");
                                i1.putExtra("item", items.get(i).id);
                                context.startActivity(i1);
                            }
                        }
                        return;
                    }
                }
                // A touch inside the list that hits no row opens nothing.
                return;
            }
            // click outside the item list
            Context context = getContext();
            // A touch inside the preview but outside the item list opens the section itself.
            Intent intent = section.createIntent(context, "toc");
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Raw coordinates are screen-based, matching the getLocationOnScreen values used by
        // isTouchInside.
        rawX = event.getRawX();
        rawY = event.getRawY();
        // Returning false leaves the event unconsumed by this method.
        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            // the bounds check is skipped when the event has no coordinates
            if(event.getRawX() != 0 || event.getRawY() != 0) {
                int[] location = {0, 0};
                getLocationOnScreen(location);
                // The bounds test is inclusive at every edge and works in screen coordinates.
                boolean inside = event.getRawX() >= location[0] && event.getRawX() <= location[0] + getWidth() && event.getRawY() >= location[1] && event.getRawY() <= location[1] + getHeight();

                if(!inside) {
                    if (event.getRawX() == 0 && event.getRawY() == 0)
                        log.debug("Something terribly wrong with (0, 0) event");

                    // The exit is reported, and hovering cleared, only when a listener is
                    // registered. The method then returns false.
                    if (sPenHoverListener != null) {
                        log.debug(" Section Preview send calculated hover exit event at Section "+section.getTitle());
                        hovering = false;
                        sPenHoverListener.onHoverExit(this);
                    }
                    return ret;
                }
            }
            log.debug("TOCSectionPreview.onHoverEvent hover inside TOCSectionPreview");
            // A move inside the bounds, or one without coordinates, counts as hovering and is
            // consumed.
            hovering = true;
            ret = true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            // A real hover exit is forwarded the same way as the calculated one, and the event is
            // consumed even when no listener is set.
            if (sPenHoverListener != null) {
                log.debug(" Section Preview send hover exit event at Section "+section.getTitle());
                hovering = false;
                sPenHoverListener.onHoverExit(this);
            }
            ret = true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            // Enter is only logged, and ret stays false, so the event is not consumed.
            log.debug(" Section Preview send hover enter event at SectionPreview");
        }
        return ret;
    }

    private boolean isTouchInside (View view) {
        int[] location = {0,0};
        view.getLocationOnScreen(location);
        // The last recorded touch is compared with the view's screen rectangle, and both edges
        // count as inside. A touch that never happened leaves the coordinates at 0.
        return rawX >= location[0] && rawX <= location[0]+view.getWidth() &&
                rawY >= location[1] && rawY <= location[1]+view.getHeight();
    }

    public static void fadeIn(View v) {
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        // The fade runs 0 to 1 over 300 ms. setFillBefore applies the starting alpha of 0 before
        // the animation begins.
        aa.setDuration(300);
        aa.setFillBefore(true);
        v.startAnimation(aa);
    }

    public static void fadeOut(View v, int duration) {
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(duration);
        // setFillAfter keeps the final alpha of 0 applied after the animation ends, so the view
        // stays transparent.
        aa.setFillAfter(true);
        v.startAnimation(aa);
    }

    public void setIsCoverStories(boolean isCoverStories) {
        this.isCoverStories = isCoverStories;
        // Cover mode uses the cover stories title size, again scaled by 1.5 and truncated.
        if (isCoverStories) {
            int toc_tile_title_size = getResources().getDimensionPixelSize(R.dimen.cover_stories_title_size);
            sectionTitle.setTextSize(Typeface.NORMAL, (int) (toc_tile_title_size*1.5f));

            // The 15 dp padding is converted to pixels for the screen density; at density 2.0 it
            // becomes 30 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    15, getResources().getDisplayMetrics());
            sectionTitle.setPadding(padding, padding, padding, padding);

            // Provenance is shown only when the anchor is a cover story page, so setAnchor must be
            // called before this.
            if (anchor instanceof TOCCoverStoryPage) {
                TOCCoverStoryPage provenanceOwnerView = (TOCCoverStoryPage) anchor;
                coverStoryProvenance.setText(provenanceOwnerView.getCoverStoryProvenanceView().getText());
                coverStoryProvenance.setVisibility(View.VISIBLE);
                int toc_cover_story_provenance_text_size = getResources()
                        .getDimensionPixelSize(R.dimen.cover_stories_provenance_size);
                coverStoryProvenance.setTextSize(Typeface.NORMAL, (int) (toc_cover_story_provenance_text_size*1.5f));
                provenanceGradient.setVisibility(View.VISIBLE);
            }
        }
    }
}
