/*
 * Full-size overlay that shows one of three gesture hints, swipe, tap or flip, as a dot driven by
 * a HintController plus a bottom bar of instructions. show picks the hint type from
 * HintStateStore, which swaps in a matching controller and bar text, then posts the controller's
 * measure, reset and show. onLayout parks the bar just below its slot, centers the dot above it
 * and records the dot bounds the controller uses. Closing the bar records the action in
 * HintStateStore, and hide resets controller and bar and sets the overlay GONE.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.abtest.ExperimentFlags;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.service.HintStateStore;

public class HintOverlayView extends FLViewGroup {
    @Bind(R.id.hint_overlay_dot) View dotView;
    @Bind(R.id.hint_overlay_bottom_bar) View bottomBar;
    @Bind(R.id.hint_overlay_bottom_bar_text) TextView bottomBarTextView;
    @Bind(R.id.hint_overlay_bottom_bar_close) View bottomBarCloseButton;

    /**
     * Vertical bounds of the area above the bottom bar, written in onLayout and reused by the
     * runnable posted from show.
     */
    int dotTop;
    int dotBottom;
    /**
     * Null whenever hintType is not 0, 1 or 2; every controller call checks for that.
     */
    HintController hintBehavior;
    HintTargetProvider targetProvider;

    /**
     * Translation at which the bar rests in its laid-out slot; the hidden translation is
     * bottomBarHeight, which pushes it just below.
     */
    private float shownTranslationY;
    private float bottomBarHeight;

    /**
     * Set by showBottomBarWithDelay and cleared only by resetBottomBar.
     */
    boolean bottomBarAnimating = false;
    /**
     * Starts at the int default 0, so the constructors' setHintType(-1) counts as a change and
     * hides the bottom bar.
     */
    private int hintType;

    public HintOverlayView(Context context) {
        super(context);
        initView(context);
    }

    public HintOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HintOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hint_overlay, this);
        ButterKnife.bind(this);

        bottomBarCloseButton.setVisibility(ExperimentFlags.secondHintShown ? VISIBLE : GONE);
        setHintType(-1);
    }

    public void setHintType(int hintType) {
        HintController newHintBehavior = null;
        // Passing the current type does nothing, so repeated show calls keep the existing
        // controller and bar state.
        if (this.hintType != hintType) {
            String actionText = null;
            // Any value other than 0, 1 or 2 leaves both the controller and the text null.
            switch (hintType) {
                case 0:
                    actionText = getResources().getString(R.string.hint_swipe_directions);
                    newHintBehavior = new SwipeHintController(this);
                    break;
                case 1:
                    actionText = getResources().getString(R.string.hint_tap_directions);
                    newHintBehavior = new TapHintController(this);
                    break;
                case 2:
                    actionText = getResources().getString(R.string.hint_flip_directions);
                    newHintBehavior = new FlipHintController(this);
                    break;
                default:
                    break;
            }
            this.hintType = hintType;
            hintBehavior = newHintBehavior;

            // No text means no hint type, so the bar is removed from layout entirely.
            if (TextUtils.isEmpty(actionText)) {
                bottomBar.setVisibility(GONE);
            } else {
                bottomBar.setVisibility(VISIBLE);
                bottomBarTextView.setText(actionText);
            }
        }
    }

    @OnClick(R.id.hint_overlay_bottom_bar_close)
    protected void onClickClose() {
        // Records the dismissed hint under its key; for an unknown type nothing is recorded, but
        // the overlay still hides.
        switch (hintType) {
            case 0:
                HintStateStore.getInstance().recordHintAction("hint_state_page_swipes");
                break;
            case 1:
                HintStateStore.getInstance().recordHintAction("hint_item_taps");
                break;
            case 2:
                HintStateStore.getInstance().recordHintAction("hint_item_flips");
                break;
        }
        hide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildView(dotView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(bottomBar, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();

        // Lay out bottom bar at the bottom, then translate it out of view; it will be animated into view.
        layoutAboveBottom(bottomBar, bottom, left, right, 1);
        // Height including margins is both the hidden offset and the band excluded from the dot
        // area.
        int bottomBarHeight = getHeightWithMargins(bottomBar);
        this.shownTranslationY = 0;
        this.bottomBarHeight = bottomBarHeight;
        // Every layout pass cancels any bar animation and hides the bar again, so a relayout
        // during the slide-in starts it over from hidden.
        resetBottomBar();

        // Lay out dot centered in the area above the bottom bar.
        layoutCentered(dotView, left, top, right, bottom - bottomBarHeight);

        // The controller is re-measured against the new dot position and reset on each layout.
        if (hintBehavior != null) {
            dotTop = top;
            dotBottom = bottom - bottomBarHeight;

            hintBehavior.measureTarget(dotView, dotTop, dotBottom);
            hintBehavior.reset();
        }
    }

    /**
     * Slides the bar up over 260 ms after delayMillis; no end listener is set, so
     * bottomBarAnimating stays true once it finishes.
     */
    final void showBottomBarWithDelay(long delayMillis) {
        bottomBarAnimating = true;
        bottomBar
                .animate()
                .translationY(shownTranslationY)
                .setDuration(260)
                .setStartDelay(delayMillis);
    }

    private void resetBottomBar() {
        bottomBar.animate().cancel();
        bottomBarAnimating = false;
        bottomBar.setTranslationY(bottomBarHeight);
    }

    public final void show(HintTargetProvider listener) {
        this.targetProvider = listener;
        // Swipe outranks tap, which outranks flip: the first hint HintStateStore says should show
        // wins; with none, type -1 leaves no controller and the visibility untouched.
        setHintType(HintStateStore.getInstance().hasNoPageSwipes() ? 0
                : HintStateStore.getInstance().hasNoItemTaps() ? 1
                : HintStateStore.getInstance().hasNoItemFlips() ? 2 : -1);
        if (hintBehavior != null) {
            setVisibility(VISIBLE);
            // Deferred with post so the controller reads the dot bounds after the now-visible view
            // has had a chance to lay out.
            post(new Runnable() {
                @Override
                public final void run() {
                    hintBehavior.measureTarget(dotView, dotTop, dotBottom);
                    hintBehavior.reset();
                    hintBehavior.show();
                }
            });
        }
    }

    /**
     * Works with a null controller too: the bar is still reset and the overlay goes GONE.
     */
    public final void hide() {
        if (hintBehavior != null) {
            hintBehavior.hide();
            hintBehavior.reset();
        }

        resetBottomBar();
        setVisibility(GONE);
    }
}
