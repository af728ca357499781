/*
 * Draws a header with a title above two side-by-side tiles, "show more" on the left and "show
 * less" on the right. The tiles can be toggled. onMeasure gives each tile half the width and the
 * same height. dispatchDraw draws a vertical divider between the tiles while neither is selected.
 * A tap selects one tile and dims the other; tapping the selected tile again resets both. The
 * result goes to a VisibilityListener. Taps are ignored while a layout transition runs, which the
 * header can only detect once a caller adds getTransitionListener() to the LayoutTransition.
 */
package flipboard.gui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;

public class HomeFeedTuningMenuHeader extends FLViewGroup {
    @Bind(R.id.tuning_menu_title) FLTextView titleView;

    @Bind(R.id.tuning_show_less_tile) View showLessTile;
    @Bind(R.id.tuning_thumb_down) ImageView thumbDownIcon;
    @Bind(R.id.tuning_less_text) FLTextView lessTextView;
    @Bind(R.id.tuning_show_more_tile) View showMoreTile;
    @Bind(R.id.tuning_thumb_up) ImageView thumbUpIcon;
    @Bind(R.id.tuning_more_text) FLTextView moreTextView;

    @Bind(R.id.show_more_tile_content_container) View showMoreTileContentContainer;
    @Bind(R.id.show_less_tile_content_container) View showLessContentContainer;

    /**
     * Paint for the divider in dispatchDraw. It is public and is not created in this class, so a
     * caller must assign it before the first draw.
     */
    public Paint linePaint;

    @BindColor(R.color.true_black) int colorBlack;
    @BindColor(R.color.white) int colorWhite;
    @BindColor(R.color.hf_tuning_thumb_tint) int colorThumbTint;
    @BindColor(R.color.hf_tuning_unselected_tile) int colorUnselectedTile;
    @BindColor(R.color.hf_tuning_thumb_not_selected) int colorNotSelectedThumbTint;
    @BindColor(R.color.hf_tuning_description_show_less) int colorLessTileSelected;
    @BindColor(R.color.hf_tuning_description_show_more) int colorMoreTileSelected;

    /**
     * Written only by transitionListener's callbacks and read by both click handlers to drop taps
     * mid-animation.
     */
    boolean transitioning;
    private LayoutTransition.TransitionListener transitionListener;
    /**
     * May be null; both click handlers check it before notifying.
     */
    private VisibilityListener tileListener;

    // True while one of the tiles is selected; the divider line between the tiles is not drawn then.
    private boolean tileSelected;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public HomeFeedTuningMenuHeader(Context context) {
        super(context);
        initTransitionListener();
    }

    public HomeFeedTuningMenuHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTransitionListener();
    }

    public HomeFeedTuningMenuHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTransitionListener();
    }

    /**
     * Every constructor calls this, so getTransitionListener() never returns null after
     * construction.
     */
    private void initTransitionListener() {
        // Tile clicks are ignored while a layout transition is running
        transitionListener = new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                transitioning = true;
            }

            @Override public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                transitioning = false;
            }
        };
    }

    public LayoutTransition.TransitionListener getTransitionListener() {
        return transitionListener;
    }

    public void setHomeFeedTuningTileListener(VisibilityListener tileListener) {
        this.tileListener = tileListener;
    }

    /**
     * Example: a width of 720 gives each tile an EXACTLY 360 width spec. If the less tile measures
     * 200 with margins and the more tile 240, both are measured again with EXACTLY 240. The total
     * height is then taken from showLessTile plus titleView only, because the tiles sit on the
     * same row and now share a height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        int halfWidth = w / 2;
        int widthHalfSize = MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.EXACTLY);
        measureChild(showMoreTile, widthHalfSize, heightMeasureSpec);
        measureChild(showLessTile, widthHalfSize, heightMeasureSpec);

        // Make sure the views are equally high
        int showLessHeight = getHeightWithMargins(showLessTile);
        int showMoreHeight = getHeightWithMargins(showMoreTile);
        if (showLessHeight != showMoreHeight) {
            int height = Math.max(showLessHeight, showMoreHeight);
            measureChild(showLessTile, widthHalfSize, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            measureChild(showMoreTile, widthHalfSize, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(w, getTotalHeightWithMargins(showLessTile, titleView));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();

        // Inner right edge of the content area. It is passed with paddingLeft as the horizontal
        // bounds for each child.
        int width = (r - l) - paddingRight;

        int top = paddingTop;
        // The title's return value is added to top, so both tiles start directly below the title.
        top += layoutBelowTop(titleView, top, paddingLeft, width, Gravity.CENTER);
        // Both tiles share the same top; the LEFT and RIGHT gravities place them in the two
        // halves.
        layoutBelowTop(showMoreTile, top, paddingLeft, width, Gravity.LEFT);
        layoutBelowTop(showLessTile, top, paddingLeft, width, Gravity.RIGHT);
    }

    /**
     * The line is drawn after the children, so it appears on top of them. Its top is the less
     * tile's top plus its content container's offset within the tile. Example: tile top 80 and
     * container top 16 give a line at x = width/2 from 96 to 96 + max(120, 140) = 236.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!tileSelected) {
            int viewWidth = getRight() - getLeft();
            int top = showLessTile.getTop() + showLessContentContainer.getTop();
            int lineEnd = top + Math
                    .max(showLessContentContainer.getMeasuredHeight(), showMoreTileContentContainer.getMeasuredHeight());
            int lineX = viewWidth / 2;
            canvas.drawLine(lineX, top, lineX, lineEnd, linePaint);
        }
    }

    /**
     * The new state is the inverse of the tile's current selected flag. If the more tile is
     * unselected, it turns selected with white icon and text on colorMoreTileSelected, and the
     * less tile goes dim. onShownChanged receives false. A second tap resets both tiles and sends
     * true. invalidate makes dispatchDraw hide or restore the divider.
     */
    @OnClick(R.id.tuning_show_more_tile)
    public void onMoreSelected() {
        if (transitioning) {
            return;
        }

        boolean toggledOnState = !showMoreTile.isSelected();
        tileSelected = toggledOnState;
        invalidate();
        if (!toggledOnState) {
            resetTiles();
        } else {
            updateTileState(true, thumbUpIcon, moreTextView, showMoreTile, colorMoreTileSelected);
            updateTileState(false, thumbDownIcon, lessTextView, showLessTile, colorUnselectedTile);
        }
        if (tileListener != null) {
            tileListener.onShownChanged(!toggledOnState);
        }
    }

    /**
     * Mirror of onMoreSelected for the less tile. The less tile takes colorLessTileSelected, and
     * the result goes to onEnabledChanged instead: false when the tile is selected, true when the
     * tiles are reset.
     */
    @OnClick(R.id.tuning_show_less_tile)
    public void onLessSelected() {
        if (transitioning) {
            return;
        }

        boolean toggledOnState = !showLessTile.isSelected();
        tileSelected = toggledOnState;
        invalidate();
        if (!toggledOnState) {
            resetTiles();
        } else {
            updateTileState(true, thumbDownIcon, lessTextView, showLessTile, colorLessTileSelected);
            updateTileState(false, thumbUpIcon, moreTextView, showMoreTile, colorUnselectedTile);
        }
        if (tileListener != null) {
            tileListener.onEnabledChanged(!toggledOnState);
        }
    }

    /**
     * The selected flag set here is what the next tap reads to decide the toggle direction. The
     * unselected branch uses the dimmed tint, which differs from the neutral look restored by
     * resetTile.
     */
    private void updateTileState(boolean selected, ImageView thumbIcon, TextView textView,
                                 View tile, int backgroundColor) {
        tile.setSelected(selected);
        tile.setBackgroundColor(backgroundColor);
        if (selected) {
            thumbIcon.setColorFilter(colorWhite);
            textView.setTextColor(colorWhite);
        } else {
            thumbIcon.setColorFilter(colorNotSelectedThumbTint);
            textView.setTextColor(colorNotSelectedThumbTint);
        }
    }

    /**
     * Returns both tiles to the neutral state with no selection: default thumb tint and black
     * text.
     */
    private void resetTiles() {
        resetTile(showLessTile, thumbDownIcon, lessTextView);
        resetTile(showMoreTile, thumbUpIcon, moreTextView);
    }

    private void resetTile(View tile, ImageView thumbIcon, TextView textView) {
        tile.setSelected(false);
        tile.setBackgroundColor(colorUnselectedTile);
        thumbIcon.setColorFilter(colorThumbTint);
        textView.setTextColor(colorBlack);
    }
}
