/*
 * A full-screen page drawn over a background image, with a toolbar at the top, a title centred
 * vertically, a column of items stacked upward from the title, a byline below it, a hint at the
 * right edge, and sign-in and subscribe links centred at the bottom. Children are looked up once
 * in onFinishInflate. They are then measured against the parent's size minus side spacing and
 * placed by fixed arithmetic in onLayout. A flip callback marks the page shown when it becomes
 * active at index 0, and detaching it afterwards submits a partner display_page usage event
 * carrying the service and the exit path.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.app.flipping.Flippable;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.MeteringViewSource;
import flipboard.util.MeteringHelper;

public class Interstitial extends ViewGroup implements Flippable, MeteringViewSource {

    @Bind(R.id.interstitial_logo) public FLMediaView serviceLogo;
    public FLMediaView backgroundImage;
    public FLStaticTextView section;
    public FLStaticTextView readCount;
    public FLTextView signInLink;

    public FLStaticTextView title;
    public FLStaticTextView byline;
    private View subscribeLink;
    private View coverFlipHint;
    private View nextUp;
    private View signIn;
    private View divider;
    /**
     * Pixel gap from a dimension resource, used both as the side margin and as the vertical gap
     * between stacked children.
     */
    private int spacing;
    private FLToolbar toolbar;

    public String service;
    public int index;

    /**
     * Set only by setFlipActive and never cleared, so every later detach logs the event.
     */
    private boolean shown;
    /**
     * Reported as the exit method unless setExitPath is called before detach.
     */
    private MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    public Interstitial(Context context) {
        super(context);
    }

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Interstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child used in onMeasure and onLayout is found here, so both passes need a layout
        // that contains all of these ids.
        toolbar = (FLToolbar) findViewById(R.id.road_block_toolbar);
        backgroundImage = (FLMediaView) findViewById(R.id.background_image);
        readCount = (FLStaticTextView) findViewById(R.id.read_count);

        signInLink = (FLTextView) findViewById(R.id.sign_in_link);
        signInLink.setPaintFlags(signInLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Tagging the link with this Interstitial lets whatever handles it read the page back from
        // the view tag.
        signInLink.setTag(this);

        section = (FLStaticTextView) findViewById(R.id.section);
        title = (FLStaticTextView) findViewById(R.id.title);
        byline = (FLStaticTextView) findViewById(R.id.byline);

        coverFlipHint = findViewById(R.id.cover_flip_hint);
        nextUp = findViewById(R.id.next_up);
        signIn = findViewById(R.id.sign_in);

        subscribeLink = findViewById(R.id.subscribe_link);
        // The cast requires the subscribe_link view to be an FLTextView.
        FLTextView subscribeLinkText = (FLTextView) subscribeLink;
        subscribeLinkText.setPaintFlags(subscribeLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subscribeLinkText.setTag(this);

        spacing = getResources().getDimensionPixelSize(R.dimen.item_space_overflow);
        divider = findViewById(R.id.divider);

        // Binding last fills serviceLogo, the only field set by annotation; the other fields were
        // found above.
        ButterKnife.bind(this);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, whatever the mode, and the view always measures to exactly
        // these sizes.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Children get the width less one spacing on each side; for example, 1080 with spacing 24
        // allows at most 1032.
        int spacingWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth - spacing * 2, MeasureSpec.AT_MOST);
        int spacingHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        // Measured before title, whose width depends on it
        coverFlipHint.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);

        // The title shares its row with the hint, so its width loses the hint width and three
        // spacings: with a 120px hint, 1080 - 72 - 120 = 888. Its height is capped at half the
        // page.
        title.measure(MeasureSpec.makeMeasureSpec(maxWidth - spacing * 3 - coverFlipHint.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight / 2, MeasureSpec.AT_MOST));
        // section is measured only on large tablets, which matches the single branch in onLayout
        // that places it.
        if (getResources().getBoolean(R.bool.is_tablet_large)) {
            section.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);
        }
        byline.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);
        nextUp.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);
        toolbar.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), spacingHeightMeasureSpec);
        signIn.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);
        subscribeLink.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);
        readCount.measure(spacingWidthMeasureSpec, spacingHeightMeasureSpec);
        // The divider is forced to readCount's measured width and to the fixed height in its
        // layout params.
        divider.measure(MeasureSpec.makeMeasureSpec(readCount.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(divider.getLayoutParams().height, MeasureSpec.EXACTLY));
        backgroundImage.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));


        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        backgroundImage.layout(0, 0, width, height);
        toolbar.layout(0, 0, toolbar.getMeasuredWidth(), toolbar.getMeasuredHeight());

        // The hint sits flush with the right edge, with no spacing, and is centred vertically.
        int coverFlipHintTop = height / 2 - coverFlipHint.getMeasuredHeight() / 2;
        coverFlipHint.layout(width - coverFlipHint.getMeasuredWidth(), coverFlipHintTop, width, coverFlipHintTop + coverFlipHint.getMeasuredHeight());

        int titleTop = height / 2 - title.getMeasuredHeight() / 2;
        int titleBottom = titleTop + title.getMeasuredHeight();
        title.layout(spacing, titleTop, spacing + title.getMeasuredWidth(), titleBottom);
        // From here children stack upward from the title, each bottom one spacing above the
        // previous top; for example, height 1920 and a 200px title give titleTop 860, so with
        // spacing 24 the next bottom is 836.
        int sectionBottom = titleTop - spacing;
        int sectionTop = sectionBottom - section.getMeasuredHeight();
        if (getResources().getBoolean(R.bool.is_tablet_large)) {
            section.layout(spacing, sectionTop, spacing + section.getMeasuredWidth(), sectionBottom);
            // When section is placed, an extra spacing separates it from nextUp.
            sectionTop = sectionTop - spacing;
        }
        int nextUpBottom = sectionTop;
        int nextUpTop = nextUpBottom - nextUp.getMeasuredHeight();
        nextUp.layout(spacing, nextUpTop, spacing + nextUp.getMeasuredWidth(), nextUpBottom);

        int dividerBottom = nextUpTop - spacing;
        int dividerTop = dividerBottom - divider.getMeasuredHeight();
        divider.layout(spacing, dividerTop, spacing + divider.getMeasuredWidth(), dividerBottom);

        int readCountBottom = dividerTop - spacing;
        int readCountTop = readCountBottom - readCount.getMeasuredHeight();
        readCount.layout(spacing, readCountTop, spacing + readCount.getMeasuredWidth(), readCountBottom);

        // byline goes one spacing below the title's bottom.
        int subtitleTop = titleBottom + spacing;
        byline.layout(spacing, subtitleTop, spacing + byline.getMeasuredWidth(), subtitleTop + byline.getMeasuredHeight());

        // signIn is centred horizontally one spacing above the bottom edge, and subscribeLink
        // stacks one spacing above signIn.
        int signInLeft = (width - signIn.getMeasuredWidth()) / 2;
        int signInBottom = height - spacing;
        int signInTop = signInBottom - signIn.getMeasuredHeight();
        signIn.layout(signInLeft, signInTop, signInLeft + signIn.getMeasuredWidth(), signInBottom);

        int subscribeLinkLeft = (width - subscribeLink.getMeasuredWidth()) / 2;
        int subscribeLinkBottom = signInTop - spacing;
        int subscribeLinkTop = subscribeLinkBottom - subscribeLink.getMeasuredHeight();
        subscribeLink.layout(subscribeLinkLeft, subscribeLinkTop, subscribeLinkLeft + subscribeLink.getMeasuredWidth(), subscribeLinkBottom);
    }

    @Override public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.interstitialPage;
    }

    @Override public String getService() {
        return service;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching without ever having been active at index 0 logs nothing.
        if (shown) {
            UsageEvent.create(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner)
                    .set(UsageEvent.CommonEventData.target_id, service)
                    .set(UsageEvent.CommonEventData.display_style, MeteringHelper.MeteringViewUsageType.interstitialPage)
                    .set(UsageEvent.CommonEventData.method, exitPath)
                    .submit();
        }
    }

    /**
     * The index parameter hides the index field, which this method leaves untouched; only
     * activation at index 0 counts as shown, and deactivation changes nothing.
     */
    @Override public final void setFlipActive(boolean active, int index) {
        if (active) {
            if (0 == index) {
                shown = true;
            }
        }
    }
}
