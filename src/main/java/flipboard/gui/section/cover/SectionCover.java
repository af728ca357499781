/*
 * Custom view group that renders a section's cover. A full-bleed background image sits under a
 * bottom gradient, with title, subtitle and metric count stacked from the top, and attribution,
 * metric bar and contributor info stacked from the bottom. bind or setItem stores the section and
 * feed item and fills the views, and the background image loads in a later posted task, notifying
 * the ready listener when one is set. Once attached to a window, the view listens for contributor
 * updates on the section and redraws the byline and avatars on the main thread; for magazines it
 * also requests the contributor list. That contributor subscription is skipped while feedItem is
 * null, so bind or setItem must run before attachment.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.MetricBar;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.component.MetricValueListener;
import flipboard.gui.section.component.MetricsComponent;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionClosure7;
import flipboard.service.SectionMessageEvent;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.ColorUtils;
import flipboard.util.ImageLoader;
import flipboard.util.ImageRequest;
import flipboard.util.NavigationHelper;

import java.util.List;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements PostItemHolder so it can be bound like a post item; the interface's button methods
 * are stubs here.
 */
public class SectionCover extends FLViewGroup implements PostItemHolder {
    /**
     * Set by setItem and read later by the click listener, the contributor subscription and
     * onAttachedToWindow.
     */
    Section section;
    /**
     * Either supplied through bind or, when still null, taken from the section's cover item in
     * setItem.
     */
    FeedItem feedItem;
    private OnSectionCoverReadyListener readyListener;
    private MetricsComponent metricBarPresenter;
    /**
     * Size of the last contributor list received; a click on contributorInfo opens section info
     * when it is above one, and the profile link otherwise.
     */
    int contributorCount = 0;
    @Bind(R.id.section_cover_background_image) protected FLMediaView backgroundImageView;
    @Bind(R.id.section_cover_bottom_gradient) protected View bottomGradient;
    @Bind(R.id.section_cover_title) protected FLTextView titleTextView;
    @Bind(R.id.section_cover_subtitle) protected FLTextView subtitleTextView;
    @Bind(R.id.section_cover_contributors_info) protected LinearLayout contributorInfo;
    @Bind(R.id.section_cover_author) protected FLTextView authorTextView;
    @Bind(R.id.section_cover_contributor_avatars) protected CoverContributors contributorAvatars;
    @Bind(R.id.section_cover_info) protected FLTextView infoTextView;
    @Bind(R.id.section_cover_metric_bar) protected MetricBar metricBar;
    @Bind(R.id.section_cover_article_count) protected FLTextView articleCountTextView;

    public SectionCover(Context context) {
        super(context);
    }

    public SectionCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        metricBarPresenter = new MetricsComponent(metricBar,
                FlipboardApplication.instance.isPhone() ? 3 : 4);
        bottomGradient.setBackgroundDrawable(CoverUtils.createGradientDrawable(getResources().getColor(R.color.gradient_base), 80));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildWithMargins(this.backgroundImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(this.bottomGradient, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(this.titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        measureChildWithMargins(this.contributorInfo, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(this.subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(this.infoTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(this.metricBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(this.articleCountTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.backgroundImageView.layout(left, top, right, bottom);
        this.bottomGradient.layout(left, bottom - this.bottomGradient.getMeasuredHeight(), right, bottom);

        // Running offset from the top; title, subtitle and article count are placed in that order,
        // each below the one before.
        int yTwo = 0;

        int workingLeft = getPaddingLeft();
        int rightEdge = right - left - getPaddingRight();
        yTwo += layoutBelowTop(this.titleTextView, yTwo, workingLeft, rightEdge, Gravity.CENTER_HORIZONTAL);
        yTwo += layoutBelowTop(this.subtitleTextView, yTwo, workingLeft, rightEdge, Gravity.CENTER_HORIZONTAL);
        yTwo += layoutBelowTop(this.articleCountTextView, yTwo, workingLeft, rightEdge, Gravity.CENTER_HORIZONTAL);

        // bottomEdge is local, so with bottom 1000, top 0 and bottom padding 20 it is 980. The
        // info line sits there, the metric bar above it, and contributorInfo above the metric bar.
        int bottomEdge = bottom - top - getPaddingBottom();
        final int bottomMargin = layoutAboveBottom(this.infoTextView, bottomEdge, workingLeft, rightEdge, Gravity.CENTER_HORIZONTAL);
        int yOne = bottomEdge - bottomMargin;
        yOne -= layoutAboveBottom(metricBar, yOne, workingLeft, rightEdge, Gravity.CENTER_HORIZONTAL);
        layoutAboveBottom(this.contributorInfo, yOne, workingLeft, rightEdge, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.feedItem = item;
        setItem(section);
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int number) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int number, OnClickListener l) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.feedItem != null) {
            // The subscription lives only while the view is attached, through
            // RxLifecycle.bindView. distinctUntilChanged drops an update whose contributor list
            // equals the previous one, and results move to the main thread because the handler
            // changes views.
            section.sectionMessages
                    .observeOnly(Section.SectionMessage.CONTRIBUTORS_UPDATED)
                    .compose(RxLifecycle.bindView(this))
                    .map(new Func1<SectionMessageEvent, List>() {
                        @Override public List call(SectionMessageEvent event) {
                            return CoverUtils.getContributors(event.section, feedItem);
                        }
                    })
                    .distinctUntilChanged()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<List>() {
                        @Override
                        public void onNext(List numberedContributors) {
                            // With several contributors, try bylines naming 3, then 2, then 1 of
                            // them, and keep the first whose unconstrained width plus twice the
                            // container margin is below screen width. If none fits, the one-author
                            // text from the last pass stays. The view is hidden during the trials
                            // so intermediate texts are never shown.
                            if (numberedContributors.size() > 1) {
                                int margins = getResources().getDimensionPixelSize(R.dimen.container_margin) * 2;
                                authorTextView.setVisibility(View.INVISIBLE);
                                for (int numAuthors = 3; numAuthors > 0; numAuthors--) {
                                    authorTextView.setText(CoverUtils.buildByline(numberedContributors, numAuthors));
                                    authorTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                                    if (margins + authorTextView.getMeasuredWidth() < DisplayUtil.getScreenWidth()) {
                                        break;
                                    }
                                }
                                authorTextView.setVisibility(View.VISIBLE);
                            } else {
                                // Zero or one contributor builds a one-author byline and hands it
                                // to setTextOrGone.
                                DisplayUtil.setTextOrGone(authorTextView, CoverUtils.buildByline(numberedContributors, 1));
                            }

                            // && binds tighter than ||, so the owner can always edit, while a
                            // contributor can edit only when the magazine lets contributors invite
                            // others; non-magazine sections never can.
                            final boolean canEdit;
                            if (section.isMagazine()) {
                                canEdit = section.isOwnedBy(FlipboardManager.instance.currentUser) || isCurrentUserContributor(FlipboardManager.instance.currentUser, section) && section.getMeta().magazineContributorsCanInviteOthers;
                            } else {
                                canEdit = false;
                            }

                            contributorCount = numberedContributors.size();
                            contributorAvatars.setVisibility(View.VISIBLE);

                            // The avatars get the section before the posted task runs; that task
                            // receives canEdit and the contributor list.
                            contributorAvatars.section = section;
                            contributorAvatars.post(new CoverContributorsClosure2(contributorAvatars, canEdit, numberedContributors));
                        }
                    });
            Section currentSection = section;
            // For magazines, the contributor list is requested on the IO scheduler and the
            // response is passed to SectionClosure7 along with this section.
            if (currentSection.isMagazine()) {
                ApiService.getClient().magazineContributors(currentSection.tocSection.remoteid).subscribeOn(Schedulers.io()).subscribe(new SectionClosure7(currentSection));
            }
        }
    }

    public void setItem(final Section section) {
        this.section = section;
        if (this.feedItem == null) {
            this.feedItem = section.sectionCoverItem;
        }
        // Non-public sections show a lock before the article count. mutate gives this view its own
        // drawable state, so the color filter matching the current text color doesn't alter other
        // uses of the same resource.
        if (section.isPublicMagazine()) {
            articleCountTextView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable lock = android.support.v4.content.res.ResourcesCompat.getDrawable(this.getResources(), R.drawable.lock, null);
            lock.mutate().setColorFilter(ColorUtils.getColorFilter(articleCountTextView.getCurrentTextColor()));
            articleCountTextView.setCompoundDrawablesWithIntrinsicBounds(lock, null, null, null);
        }
        if (this.feedItem != null) {
            // Runs later rather than inline; setBackgroundImageView falls back to screen size for
            // any side of the image view that still measures zero.
            DisplayUtil.post(new Runnable() {
                @Override
                public void run() {
                    setBackgroundImageView(feedItem);
                }
            });

            // On phones the metric value goes into articleCountTextView, e.g. value "12" with type
            // "Articles" gives "12 articles". Elsewhere that view is hidden and metrics load with
            // no listener.
            if (FlipboardApplication.instance.isPhone()) {
                metricBarPresenter.loadMetrics(this.feedItem, new MetricValueListener() {
                    @Override
                    public void onMetricValue(String metricType, String metricValue) {
                        DisplayUtil.setTextOrGone(articleCountTextView, Format.format("%s %s", metricValue, metricType.toLowerCase()));
                    }
                });
            } else {
                articleCountTextView.setVisibility(View.GONE);
                metricBarPresenter.loadMetrics(this.feedItem, null);
            }

            DisplayUtil.setTextOrGone(infoTextView, CoverUtils.getCoverAttribution(this.feedItem));
            final String title = this.feedItem.title;
            if (!CommonUtils.isBlank(title)) {
                // The title must fit within screen width minus two 32dp margins. Sizes run down
                // from originalSize to 85% of it, one pixel at a time; e.g. 40px tries 40 down to
                // 34.
                int margins = DisplayUtil.dpToPx(32f, getContext()) * 2;
                int originalSize = getResources().getDimensionPixelSize(R.dimen.section_item_cover_title);
                int smallestSize = (int) (originalSize * 0.85f);

                titleTextView.setVisibility(View.INVISIBLE);
                titleTextView.setText(title);
                for (int size = originalSize; size >= smallestSize; size--) {
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    titleTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    if (margins + titleTextView.getMeasuredWidth() < DisplayUtil.getScreenWidth()) {
                        break;
                    } else {
                        // A size that doesn't fit is reset to originalSize before the next trial,
                        // so if no size in the range fits, the title ends at originalSize.
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
                    }
                }
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            DisplayUtil.setTextOrGone(subtitleTextView, feedItem.getDescription());
        }

        // Set on every call, even with no feed item; it reads section and contributorCount at
        // click time, so later contributor updates change its behavior.
        contributorInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contributorCount > 1) {
                    // With several contributors, section info opens only when section.comments is
                    // non-empty.
                    if (section.comments != null && !section.comments.isEmpty()) {
                        NavigationHelper.openSectionInfo(getContext(), section.tocSection.remoteid, "magazine_cover");
                    }
                } else {
                    // Otherwise opens the profile section from the metadata link, if present; the
                    // context must be a FlipboardActivity for the cast below.
                    FeedSectionLink profileLink = section.getMeta().profileSectionLink;
                    if (profileLink != null) {
                        Section profileSection = new Section(profileLink);
                        NavigationHelper.openSection((FlipboardActivity) getContext(), profileSection, "mag_cover");
                    }
                }
            }
        });
    }

    /**
     * True when any magazine in the user's list has the same magazineTarget as the section's TOC
     * entry; false when the target or the magazine list is missing.
     */
    private boolean isCurrentUserContributor(User currentUser, Section section) {
        if (section.tocSection != null && section.tocSection.magazineTarget != null) {
            String magazineTarget = section.tocSection.magazineTarget;
            if (currentUser.magazines != null) {
                for (Magazine magazine : currentUser.magazines) {
                    if (magazine.magazineTarget != null && magazine.magazineTarget.equals(magazineTarget)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setInfoTextClickUrl(final String url) {
        // Replaces any earlier click listener on the info line; the URL opens through a generic
        // view intent.
        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * The background comes from the main item's image when there is one, else from the configured
     * default magazine image URL. The info line links to the image's largest URL, or without an
     * image to the main item's source URL if present; otherwise this call sets no link.
     */
    final void setBackgroundImageView(FeedItem item) {
        Image image = null;
        if (item.mainItem != null) {
            image = item.mainItem.getImage();
        }
        ImageRequest imageRequest;
        if (image != null) {
            imageRequest = ImageLoader.with(getContext()).load(image);
            setInfoTextClickUrl(image.getLargestAvailableUrl());
        } else {
            imageRequest = ImageLoader.with(getContext()).load(FlipboardManager.instance.getConfigSetting().DefaultMagazineImageURLString);
            if (item.mainItem != null && item.mainItem.sourceURL != null) {
                setInfoTextClickUrl(item.mainItem.sourceURL);
            }
        }

        // The listener is read once, so one set after this point is not notified for this load.
        // With a listener, the bitmap is requested at the view's size, using screen width or
        // height for any side still zero, and onReady fires on completion; without one, the loader
        // targets the view directly.
        final OnSectionCoverReadyListener listener = readyListener;
        if (listener != null) {
            imageRequest.asBitmap(backgroundImageView.getWidth() > 0 ? backgroundImageView.getWidth() : DisplayUtil.getScreenWidth(),
                    backgroundImageView.getHeight() > 0 ? backgroundImageView.getHeight() : DisplayUtil.getScreenHeight())
                    .subscribe(new SimpleSubscriber<Bitmap>() {
                              @Override
                              public void onNext(Bitmap bitmap) {
                                  backgroundImageView.setBitmap(bitmap);
                              }

                              @Override
                              public void onCompleted() {
                                  listener.onReady();
                              }
                          }
                    );
        } else {
            imageRequest.into(backgroundImageView);
        }
    }

    public void setOnSectionCoverReadyListener(OnSectionCoverReadyListener listener) {
        readyListener = listener;
    }
}
