/*
 * Draws one section as a square tile. A normal section shows its title, its top item's image or
 * else that item's title as text, and a spinner while an update runs; a placeholder section shows
 * a colored sign-in tile. setSection moves the observer registration to the new section and
 * redraws, section messages post the prepared spinner runnables to the main thread, and the detach
 * callbacks unregister and re-register the tile. Hovering fades in an overlay view, inflated on
 * first use and tinted from the top image's dominant color, that carries up to as many item titles
 * as there are hover title views. onFinishInflate must run before setSection, because it binds the
 * views and creates the runnables.
 */
package flipboard.gui.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ListToObservable;
import flipboard.util.ColorUtils;
import flipboard.util.ImageLoader;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

public class TocGridTile extends FrameLayout implements Observer {

    @Bind(R.id.left_drawer_toc_grid_tile_title) public FLTextView title;
    @Bind(R.id.left_drawer_toc_grid_tile_image) public FLMediaView image;
    @Bind(R.id.left_drawer_toc_grid_tile_message) public FLStaticTextView message;
    /**
     * These views are part of the hover stub, which is inflated only on first hover; showHoverView
     * binds again after inflating it.
     */
    @Nullable
    @Bind({R.id.left_drawer_toc_grid_tile_hover_title_1,
            R.id.left_drawer_toc_grid_tile_hover_title_2,
            R.id.left_drawer_toc_grid_tile_hover_title_3}) public FLStaticTextView[] hoverTitles;
    @Bind(R.id.gradient_top_half) public View gradient;
    @Bind(R.id.toc_grid_tile_spinner) public FLBusyView spinner;
    @Bind(R.id.left_drawer_toc_grid_tile_hover_views) public ViewStub hoverViewsStub;

    /**
     * The section currently shown and observed; it stays null until setSection is called.
     */
    Section section;
    public View hoverView;
    /**
     * Drawable resource used as the image placeholder for normal sections, read on each
     * refreshContent.
     */
    public int placeholderResId;
    /**
     * Both runnables are built once in onFinishInflate, so onNotify posts the same instances each
     * time.
     */
    private Runnable showSpinnerTask;
    private Runnable hideSpinnerTask;

    public TocGridTile(Context context) {
        super(context);
    }

    public TocGridTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocGridTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        showSpinnerTask = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(VISIBLE);
                // Showing the spinner also redraws the tile, so an IN_PROGRESS message refreshes
                // the title, image and message too.
                refreshContent();
            }
        };

        hideSpinnerTask = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(GONE);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinner.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorFilter(Color.WHITE));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by the width as EXACTLY, so the tile is always square.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightSpec);
        if (gradient != null) {
            // The gradient is measured after super.onMeasure so the title's height is known. It is
            // twice the title height, capped at the tile size: width 300 with a title of 40 gives
            // 300x80, and a title of 200 gives 300x300.
            gradient.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.min(title.getMeasuredHeight() * 2, size), MeasureSpec.EXACTLY));
            gradient.setBackgroundDrawable(CoverUtils.createGradientDrawable(getResources().getColor(R.color.gradient_base), Gravity.TOP));
        }
    }

    /**
     * The tile registers itself as an observer of the section and removes itself from the
     * section it held before. The detach callbacks only unregister from the current section.
     */
    public void setSection(Section section) {
        if (this.section != null) {
            this.section.removeObserver(this);
        }
        this.section = section;
        section.addObserver(this);
        // The new section's content is drawn at once instead of waiting for a section message.
        refreshContent();
    }

    final void refreshContent() {
        // The image is reset first so a tile bound to another section does not keep showing the
        // old picture.
        image.reset();
        if (!section.meta.isPlaceHolder) {
            setBackgroundDrawable(null);
            setTag(section);
            FlipUtil.setFlippingWithOffset(this, true, 0);
            title.setText(section.getTitle());
            message.setText(null);
            message.setVisibility(GONE);

            // The placeholder is shown straight away, and the loader replaces it only when the top
            // item has an image. With no image, that item's title goes into message, whose
            // visibility later picks the hover behavior.
            Drawable placeHolder = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), placeholderResId, null);
            FeedItem topItem = section.tocItem;
            image.setDrawable(placeHolder);
            if (topItem != null) {
                if (topItem.hasImage()) {
                    ImageLoader.with(getContext()).load(topItem.getImage()).placeholder(placeHolder).into(image);
                } else {
                    message.setText(CoverUtils.getItemTitle(topItem));
                    message.setVisibility(VISIBLE);
                }
            }
            // The spinner follows the section's inProgress flag, so a tile bound during an update
            // shows it without waiting for a message.
            if (section.inProgress.get()) {
                spinner.setVisibility(VISIBLE);
            } else {
                spinner.setVisibility(GONE);
            }
        } else {
            // A placeholder section is looked up as a config service by its remote id. Its tile
            // color is stored without a leading '#', so a value like 336699 is parsed as #336699,
            // and a null color uses the no-content background.
            ConfigService configService = FlipboardManager.instance.getConfigService(
                    String.valueOf(section.tocSection.remoteid));
            setBackgroundColor(
                    null == configService.tocServiceTileColor ?
                            getResources().getColor(R.color.no_content_tile_background) :
                            Color.parseColor("#" + configService.tocServiceTileColor));

            String description = configService.tocSignInText();
            // The service's own sign-in text is used when it has one, else a generic description
            // string.
            if (null == description) {
                description = FlipboardApplication.instance.getResources().
                        getString(R.string.toc_sign_in_button_description);
            }

            message.setText(description);
            message.setVisibility(VISIBLE);
            title.setText(section.getTitle());
        }

        // Any hover overlay left over from before is stopped and hidden on every redraw.
        if (hoverView != null) {
            hoverView.clearAnimation();
            hoverView.setVisibility(GONE);
        }
    }

    @Override
    public final void onNotify(Object sender, Object message, Object arg) {
        Section.Message sectionMessage = (Section.Message) message;
        // Update end, exception and relogin hide the spinner, IN_PROGRESS shows it, and all other
        // messages are ignored. Both are posted because they touch views.
        if (sectionMessage == Section.Message.END_UPDATE || sectionMessage == Section.Message.EXCEPTION
                || sectionMessage == Section.Message.RELOGIN) {
            FlipboardManager.instance.runOnMainThread(hideSpinnerTask);
        } else if (sectionMessage == Section.Message.IN_PROGRESS) {
            FlipboardManager.instance.runOnMainThread(showSpinnerTask);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // The tile stops observing while temporarily detached, and onFinishTemporaryDetach
        // registers it again.
        section.removeObserver(this);
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (section != null) {
            section.addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        section.removeObserver(this);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover enter and exit are consumed and turned into setHovered, which calls
        // onHoverChanged.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            setHovered(true);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setHovered(false);
            return true;
        } else {
            return super.onHoverEvent(event);
        }
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        super.onHoverChanged(hovered);

        if (hovered) {
            // The section is captured here so the result can be compared with the section bound
            // when it arrives.
            final Section section = this.section;
            // A visible message means a tile with no image, so the overlay is shown with all hover
            // titles hidden.
            if (message.getVisibility() == VISIBLE) {
                showHoverView(getHoverColor(this.section.tocItem));
                for (FLStaticTextView hoverTitle : hoverTitles) {
                    hoverTitle.setVisibility(GONE);
                }
            } else {
                // Collect the titles of the section's first items and show them over the tile.
                this.section.observeItems()
                        .observeOn(Schedulers.computation())
                        .flatMap(new ListToObservable<FeedItem>())
                        .map(new Func1<FeedItem, FeedItem>() {
                            @Override
                            public FeedItem call(FeedItem feedItem) {
                                return feedItem.isGroup() && !feedItem.items.isEmpty() ? feedItem.items.get(0) : feedItem;
                            }
                        })
                        .filter(new Func1<FeedItem, Boolean>() {
                            @Override
                            public Boolean call(FeedItem feedItem) {
                                return CoverUtils.getItemTitle(feedItem) != null;
                            }
                        })
                        .take(hoverTitles.length)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<FeedItem>>() {
                            @Override
                            public void call(final List<FeedItem> topItemsList) {
                                // The result is dropped if the hover has ended or the tile was
                                // bound to another section while the titles were loading.
                                if (isHovered() && section == TocGridTile.this.section) {
                                    FeedItem tocItem = TocGridTile.this.section.tocItem;
                                    int hoverColor = getHoverColor(tocItem);
                                    showHoverView(hoverColor);

                                    for (int i = 0; i < hoverTitles.length; i++) {
                                        // Titles fill the slots in order and the extra slots are
                                        // hidden: two titles and three slots show slots 0 and 1
                                        // and hide slot 2.
                                        if (message.getVisibility() != VISIBLE && topItemsList.size() > i) {
                                            hoverTitles[i].setVisibility(VISIBLE);
                                            FeedItem item = topItemsList.get(i);
                                            hoverTitles[i].setText(CoverUtils.getItemTitle(item));
                                        } else {
                                            hoverTitles[i].setVisibility(GONE);
                                        }
                                    }
                                }
                            }
                        });
            }
        } else if (hoverView != null) {
            hoverView.clearAnimation();
            // Leaving the tile fades the overlay to transparent over 200 ms. It stays VISIBLE
            // until refreshContent sets it to GONE.
            ViewPropertyAnimator animation = hoverView.animate()
                    .alpha(0.0f)
                    .setDuration(200);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                animation.withLayer();
            }
            animation.start();
        }
    }

    /**
     * Returns translucent black unless the top item's image has dominant colors. In that case the
     * first one is used, with each channel capped at 128 and alpha 150: red 200, green 100, blue
     * 50 gives argb(150, 128, 100, 50).
     */
    final int getHoverColor(FeedItem tocItem) {
        // Default color to 60% alpha.
        int hoverColor = getResources().getColor(R.color.translucent_black_60);
        // If we have a dominant color, make it seethrough the grid tview.
        if (tocItem != null) {
            Image image = tocItem.getImage();
            if (image != null) {
                int[] dominantColors = image.getDominantColors();
                if (dominantColors != null && dominantColors.length > 0) {
                    hoverColor = Color.argb(150,
                            Math.min(128, Color.red(dominantColors[0])),
                            Math.min(128, Color.green(dominantColors[0])),
                            Math.min(128, Color.blue(dominantColors[0])));
                }
            }
        }
        return hoverColor;
    }

    @TargetApi(16)
    final void showHoverView(int hoverColor) {
        if (hoverView == null) {
            hoverView = hoverViewsStub.inflate();
            ButterKnife.bind(this);
        }

        hoverView.setVisibility(VISIBLE);
        hoverView.clearAnimation();
        hoverView.setBackgroundColor(hoverColor);
        hoverView.setAlpha(0.0f);
        ViewPropertyAnimator animation = hoverView.animate()
                .alpha(1.0f)
                .setDuration(200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animation.withLayer();
        }
        animation.start();
    }
}
