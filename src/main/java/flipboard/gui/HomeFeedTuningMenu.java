/*
 * A tuning menu under a feed item that swaps between its default list and a "show more" or "show
 * less" panel. The header reports changes through VisibilityListener. onShownChanged(false) builds
 * the "show more" panel of topic tags the user does not yet follow. onEnabledChanged(false) builds
 * the "show less" panel of rows for the section links. A true value in either callback calls
 * resetChildViews to return to the default list. Panels are inflated on first use and then reused.
 * Each change posts a positive or negative preference through sendPreference and, when a panel
 * opens, records a usage event. Measuring sums all children's heights, and layout stacks them in a
 * fixed order.
 */
package flipboard.gui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.TopicInfo;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HomeFeedTuningMenu extends FLViewGroup implements VisibilityListener {

    /**
     * sectionLinks, feedItem and section must be set before the header fires either callback,
     * since both callbacks dereference them.
     */
    public List<FeedSectionLink> sectionLinks;
    public FeedItem feedItem;
    public Section section;
    public String navFrom;

    @Bind(R.id.tuning_menu_header) HomeFeedTuningMenuHeader homeFeedTuningMenuHeader;
    @Bind(R.id.tuning_menu_list) public HomeFeedTuningMenuList homeFeedTuningMenuList;
    @BindColor(R.color.hf_tuning_menu_border) int colorMenuBorder;

    /**
     * The same paint is handed to the header as its line paint.
     */
    Paint borderPaint;

    /**
     * These four views stay null until a panel first needs them. After that they are detached and
     * reattached rather than rebuilt.
     */
    private ShowLessTopicList showLessTopicList;
    private FLTextView descriptionView;
    private TopicTagList topicTagList;
    private View dividerView;

    public HomeFeedTuningMenu(Context context) {
        super(context);
    }

    public HomeFeedTuningMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeedTuningMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binding must wait for super.onFinishInflate, since the header and list children exist only
     * then. The header's transition listener is registered only when this layout has a
     * LayoutTransition.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        LayoutTransition transition = getLayoutTransition();
        if (transition != null) {
            transition.addTransitionListener(homeFeedTuningMenuHeader.getTransitionListener());
        }
        homeFeedTuningMenuHeader.setHomeFeedTuningTileListener(this);
        borderPaint = new Paint();
        borderPaint.setColor(colorMenuBorder);
        borderPaint.setStyle(Paint.Style.FILL);
        // A stroke width of one density unit is 1dp; for example, density 3.0 gives 3 pixels.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        homeFeedTuningMenuHeader.linePaint = borderPaint;
    }

    /**
     * The header and list receive the parent's specs. The panels get the exact width and an
     * unspecified height, so they take their natural height. The menu's own height is the sum of
     * all children with margins, regardless of heightMeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        measureChildView(homeFeedTuningMenuHeader, widthMeasureSpec, heightMeasureSpec);
        measureChildView(homeFeedTuningMenuList, widthMeasureSpec, heightMeasureSpec);
        measureChildView(descriptionView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildView(dividerView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildView(topicTagList, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildView(showLessTopicList, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, getTotalHeightWithMargins(homeFeedTuningMenuHeader, descriptionView, dividerView, homeFeedTuningMenuList, showLessTopicList, topicTagList));
    }

    /**
     * Positions follow this fixed sequence, not the order children were added. The list comes last
     * and its height is not added to curTop.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int right = r - l - paddingRight;
        int curTop = getPaddingTop();

        curTop += layoutBelowTop(homeFeedTuningMenuHeader, curTop, paddingLeft, right, Gravity.CENTER);
        curTop += layoutBelowTop(descriptionView, curTop, paddingLeft, right, Gravity.CENTER);
        curTop += layoutBelowTop(dividerView, curTop, paddingLeft, right, Gravity.CENTER);
        curTop += layoutBelowTop(topicTagList, curTop, paddingLeft, right, Gravity.CENTER);
        curTop += layoutBelowTop(showLessTopicList, curTop, paddingLeft, right, Gravity.CENTER);
        layoutBelowTop(homeFeedTuningMenuList, curTop, paddingLeft, right, Gravity.CENTER);
    }

    public void setHomeFeedTuningMenuListener(SimpleCallback simpleCallback) {
        homeFeedTuningMenuList.setHomeFeedTuningMenuListener(simpleCallback);
    }

    /**
     * Each view is removed before it is added back, because addView rejects a child that already
     * has a parent. Hidden views are also set GONE.
     */
    @Override
    public final void onShownChanged(boolean shown) {
        if (shown) {
            resetChildViews();
        } else {
            removeView(homeFeedTuningMenuList);
            homeFeedTuningMenuList.setVisibility(GONE);

            if (showLessTopicList != null) {
                removeView(showLessTopicList);
                showLessTopicList.setVisibility(GONE);
            }

            if (descriptionView == null) {
                descriptionView = (FLTextView) View.inflate(getContext(), R.layout.feed_tuning_menu_description, null);
            } else {
                removeView(descriptionView);
                descriptionView.setVisibility(VISIBLE);
            }

            // Only links the user does not follow become tags. For example, 4 links with 1
            // followed give 3 tags.
            List<FeedSectionLink> filteredList = new ArrayList<>(sectionLinks.size());
            for (FeedSectionLink link : sectionLinks) {
                if (!FlipboardManager.instance.currentUser.isSectionLinkFollowed(link)) {
                    filteredList.add(link);
                }
            }
            if (filteredList.isEmpty()) {
                descriptionView.setText(getResources().getString(R.string.tune_more_description_without_topics));
            } else {
                descriptionView.setText(getResources().getString(R.string.tune_more_description_with_topics));
                // The tag list is filled once, from the first filtered list. Later calls only make
                // it visible again, so its topics are not refreshed.
                if (topicTagList == null) {
                    topicTagList = (TopicTagList) View.inflate(getContext(), R.layout.topic_tag_list, null);
                    topicTagList.setMaxRows(3);
                    topicTagList.setTopics(filteredList);
                    topicTagList.setOnTopicClickedListener(new TopicClickListener() {
                        // The preference carries the inverse of topic.isSelected. When the tag is
                        // selected, the matching section is found or created from the topic and
                        // added to the user's sections. Otherwise, an existing followed section is
                        // removed. The local section shadows the field, but the preference call
                        // uses the field.
                        @Override
                        public final void onTopicClicked(TopicInfo topic) {
                            sendPreference(true, "topic", topic.remoteid, section, !topic.isSelected);
                            if (topic.isSelected) {
                                Section section = FlipboardManager.instance.currentUser.findSection(topic.remoteid);
                                if (section == null) {
                                    section = new Section(topic);
                                }
                                FlipboardManager.instance.currentUser.addOrMoveSection(section, "tuner");
                            } else {
                                Section section = FlipboardManager.instance.currentUser.findSection(topic.remoteid);
                                if (section != null && section.isFollowing()) {
                                    FlipboardManager.instance.currentUser.removeSectionAndSave(section, true, true, "tuner");
                                }
                            }
                        }
                    });
                } else {
                    topicTagList.setVisibility(VISIBLE);
                }
                addView(topicTagList);
                addDivider();
            }

            addView(descriptionView);
            trackEvent(UsageEvent.EventAction.show_more);
        }
        // send preferences for "show_more"
        sendPreference(true, "url", feedItem.getSourceURL(), section, shown);
    }

    /**
     * Mirrors onShownChanged for "show less". It uses every section link without filtering and
     * hides the tag list instead of the show-less list.
     */
    @Override
    public final void onEnabledChanged(boolean isEnabled) {
        if (isEnabled) {
            resetChildViews();
        } else {
            removeView(homeFeedTuningMenuList);
            homeFeedTuningMenuList.setVisibility(GONE);

            if (topicTagList != null) {
                removeView(topicTagList);
                topicTagList.setVisibility(GONE);
            }

            if (descriptionView == null) {
                descriptionView = (FLTextView) View.inflate(getContext(), R.layout.feed_tuning_menu_description, null);
            } else {
                removeView(descriptionView);
                descriptionView.setVisibility(VISIBLE);
            }

            if (sectionLinks.isEmpty()) {
                descriptionView.setText(getResources().getString(R.string.tune_less_description_without_topics));
            } else {
                descriptionView.setText(getResources().getString(R.string.tune_less_description_with_topics));
                if (showLessTopicList == null) {
                    showLessTopicList = (ShowLessTopicList) View.inflate(getContext(), R.layout.show_less_topic_list, null);
                    // Rows are built only when the list is first inflated, so later changes to
                    // sectionLinks are not reflected.
                    showLessTopicList.setMaxRows(5);
                    ShowLessRowClickListener rowClickListener = new ShowLessRowClickListener() {
                        // Toggling a row sends a negative preference for that link's remote id.
                        @Override
                        public final void onRowToggled(FeedSectionLink link, boolean isFollowing) {
                            sendPreference(false, "topic", link.remoteid, section, isFollowing);
                        }
                    };
                    // one row per section link, up to the list's row limit
                    int size = sectionLinks.size();
                    // For example, 7 links with maxRows 5 give 5 rows, and 2 links give 2.
                    for (int index = 0; index < size && index < showLessTopicList.maxRows; index++) {
                        FeedSectionLink link = sectionLinks.get(index);
                        ShowLessItemRow row = (ShowLessItemRow) View.inflate(showLessTopicList.getContext(), R.layout.show_less_item_row, null);
                        row.setTitle(link.title);
                        row.setItem(link);
                        row.setOnRowClickListener(rowClickListener);
                        showLessTopicList.addView(row);
                    }
                } else {
                    showLessTopicList.setVisibility(VISIBLE);
                }
                addView(showLessTopicList);
                addDivider();
            }

            addView(descriptionView);
            trackEvent(UsageEvent.EventAction.show_less);
        }
        // send preferences for "show_less"
        sendPreference(false, "url", feedItem.getSourceURL(), section, isEnabled);
    }

    private void addDivider() {
        if (dividerView == null) {
            // Inflating with this as the parent but without attaching gives the divider layout
            // params for this group; addView then attaches it.
            dividerView = LayoutInflater.from(getContext()).inflate(R.layout.feed_tuning_description_divider, this, false);
        } else {
            removeView(dividerView);
            dividerView.setVisibility(VISIBLE);
        }
        addView(dividerView);
    }

    private void trackEvent(UsageEvent.EventAction eventAction) {
        // Records the item event for the current section and item, tagged with navFrom.
        ActionQueue.createItemEvent(UsageEvent.EventCategory.item, eventAction, section, feedItem, null).set(UsageEvent.CommonEventData.nav_from, navFrom).submit();
    }

    /**
     * Detaches and hides every optional panel, then makes sure the default list is attached
     * exactly once. The getParent check avoids a second addView.
     */
    private void resetChildViews() {
        if (descriptionView != null) {
            removeView(descriptionView);
            descriptionView.setVisibility(GONE);
        }
        if (dividerView != null) {
            removeView(dividerView);
            dividerView.setVisibility(GONE);
        }
        if (topicTagList != null) {
            removeView(topicTagList);
            topicTagList.setVisibility(GONE);
        }
        if (showLessTopicList != null) {
            removeView(showLessTopicList);
            showLessTopicList.setVisibility(GONE);
        }
        if (homeFeedTuningMenuList.getParent() == null) {
            addView(homeFeedTuningMenuList);
        }
        homeFeedTuningMenuList.setVisibility(VISIBLE);
    }

    /**
     * A positive flag calls positivePreferences and a negative one calls negativePreferences, with
     * the same type, id, section remote id, current time in milliseconds and follow flag. The call
     * runs on the io scheduler and its result is discarded. section and its tocSection must be
     * non-null.
     */
    private static void sendPreference(boolean positive, String type, String urlOrRemoteId, Section section, boolean isFollowing) {
        if (positive) {
            Observable observable = ApiService.getClient().positivePreferences(type, urlOrRemoteId, section.tocSection.remoteid, System.currentTimeMillis(), isFollowing).subscribeOn(Schedulers.io());
            observable.subscribe(new SimpleSubscriber());
        } else {
            Observable observable = ApiService.getClient().negativePreferences(type, urlOrRemoteId, section.tocSection.remoteid, System.currentTimeMillis(), isFollowing).subscribeOn(Schedulers.io());
            observable.subscribe(new SimpleSubscriber());
        }
    }
}
