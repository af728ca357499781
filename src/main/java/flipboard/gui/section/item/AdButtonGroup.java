/*
 * Shows a row of ad buttons over an optional full-size gradient background and draws a rounded
 * outline in each button's color. updateButtons rebuilds the row from a ButtonInfo: it inflates
 * one view per button and wires each click to log the click, then either launch the ad video or
 * open the ad link. It stores each button's color at the same index as its view. onMeasure gives
 * every button the same size, onLayout centres the row, and dispatchDraw paints the outlines
 * before the children. setVideoInfo supplies the ad and the video that the click handlers read
 * when a click happens.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaView;
import flipboard.model.Ad;
import flipboard.model.Ad.Button;
import flipboard.model.Ad.ButtonInfo;
import flipboard.model.Ad.VideoInfo;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.util.ImageLoader;
import flipboard.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

public class AdButtonGroup extends ViewGroup {

    /**
     * buttonViews and buttonColors are parallel lists, because dispatchDraw reads color i for view
     * i, so they are always added to and cleared together.
     */
    private final List<View> buttonViews = new ArrayList<View>(2);
    private final List<Integer> buttonColors = new ArrayList<Integer>(2);
    private final Paint strokePaint = new Paint();
    private final RectF bounds = new RectF();
    /**
     * One radius serves both the drawn outline and the pressed fill, so the two shapes match.
     */
    private final int cornerRadius;
    private final int gapWidth;
    private final View gradientView;
    VideoInfo videoInfo;
    Ad ad;

    public AdButtonGroup(Context context) {
        this(context, null);
    }

    public AdButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ad_buttons_outline_stroke_width));
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.ad_buttons_corner_radius);
        gapWidth = getResources().getDimensionPixelSize(R.dimen.ad_buttons_gap_width);
        // The gradient is a permanent child kept outside buttonViews, so updateButtons never
        // removes it.
        gradientView = new View(context);
        gradientView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        gradientView.setBackgroundResource(R.drawable.gradient_ad_buttons);
        addView(gradientView);
    }

    public void setVideoInfo(Ad ad) {
        this.ad = ad;
        this.videoInfo = ad.video_info;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The group always takes the full size of both specs.
        setMeasuredDimension(parentWidth, parentHeight);

        if (gradientView.getVisibility() != GONE) {
            gradientView.measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
        }

        int childCount = buttonViews.size();
        if (childCount > 0) {
            // Each button is capped at an equal share of the inner width left after the gaps. For
            // example, a width of 320 with 10 px padding on each side, two buttons and an 8 px gap
            // gives (320 - 20 - 8) / 2 = 146 px; integer division drops any remainder.
            int childWidth = (parentWidth - getPaddingLeft() - getPaddingRight() - (childCount - 1) * gapWidth) / childCount;
            int lineHeight = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
            int maxWidth = 0;
            for (View child : buttonViews) {
                child.measure(childWidthSpec, childHeightSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            // The second pass forces every button to the widest measured width and the tallest
            // measured height, so all buttons end up the same size.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY);
            for (View child : buttonViews) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (gradientView.getVisibility() != GONE) {
            gradientView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        int childCount = buttonViews.size();
        if (childCount > 0) {
            int parentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // What remains after the padding, the gaps and the button widths is split to centre
            // the row. For example, 320 - 10 - 10 - 8 - 2 * 120 = 52, so the first button starts
            // at 10 + 26 = 36.
            int parentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - gapWidth * (childCount - 1);
            for (View child : buttonViews) {
                parentWidth -= child.getMeasuredWidth();
            }

            int xPos = getPaddingLeft() + parentWidth / 2;
            for (View child : buttonViews) {
                int childHeight = child.getMeasuredHeight();
                // This centers the button in the inner height, offset by the top padding.
                int yPos = getPaddingTop() + (parentHeight - childHeight) / 2;
                child.layout(xPos, yPos, xPos + child.getMeasuredWidth(), yPos + childHeight);
                xPos += child.getMeasuredWidth() + gapWidth;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = buttonViews.size();
        for (int i = 0; i < count; i++) {
            View childView = buttonViews.get(i);
            strokePaint.setColor(buttonColors.get(i));
            // setAlpha after setColor replaces the color's own alpha: the outline is fully opaque
            // while its button is pressed and about half transparent otherwise.
            strokePaint.setAlpha(childView.isPressed() ? 255 : 128);
            bounds.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        }
        // Calling super after the outlines means the button views draw over them.
        super.dispatchDraw(canvas);
    }

    public final synchronized void updateButtons(final Section section, ButtonInfo buttonInfo, final List<String> trackingUrls) {
        // Old button views leave the group before the lists are cleared. With null info or a null
        // button list the row stays empty.
        for (View view : buttonViews) {
            removeView(view);
        }
        buttonViews.clear();
        buttonColors.clear();

        // The gradient is hidden when there are no buttons; with buttons, it follows
        // disable_gradient.
        boolean shouldHideGradient = true;

        if (buttonInfo != null && buttonInfo.buttons != null) {
            FLAdManager.log.info("ad has buttons: %s", buttonInfo);
            for (final Button button : buttonInfo.buttons) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflating without a parent drops the layout root's layout attributes, and
                // onMeasure sets the button sizes itself.
                View v = inflater.inflate(R.layout.ad_button, null);
                FLMediaView imageView = (FLMediaView) v.findViewById(R.id.image);
                FLLabelTextView textView = (FLLabelTextView) v.findViewById(R.id.text);
                if (button.icon_url != null) {
                    ImageLoader.with(getContext()).load(button.icon_url).into(imageView);
                } else {
                    imageView.setVisibility(GONE);
                }
                int buttonColor = button.getColor();
                // The text uses the button's RGB at full opacity and drops its alpha; the pressed
                // fill below uses the same RGB at alpha 50 of 255.
                textView.setTextColor(Color.argb(255, Color.red(buttonColor), Color.green(buttonColor), Color.blue(buttonColor)));
                textView.setText(button.text);

                final Section finalSection = section;
                final List<String> finalTrackingUrls = trackingUrls;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The click is logged first. The video path needs both a video-capable
                        // button and video info from setVideoInfo, and it opens nothing when the
                        // video URL is null; any other click opens the button's click_url.
                        FLAdManager.logClick(button.click_value, finalTrackingUrls);
                        if (button.video_supported && videoInfo != null) {
                            if (videoInfo.url != null) {
                                VideoUtil.launchVideoAd(getContext(), videoInfo);
                            }
                        } else {
                            FLAdManager.openAdLink(getContext(), finalSection, ad, button.click_url);
                        }
                    }
                });
                // Only the pressed state has a drawable, so an idle button has no fill and a
                // pressed one shows a translucent rounded fill in its color.
                StateListDrawable drawable = new StateListDrawable();
                ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
                pressedDrawable.getPaint().setColor(Color.argb(50, Color.red(buttonColor), Color.green(buttonColor), Color.blue(buttonColor)));
                pressedDrawable.getPaint().setStyle(Paint.Style.FILL);
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                v.setBackgroundDrawable(drawable);
                buttonViews.add(v);
                // The color is added at the same index as the view added just before it.
                buttonColors.add(button.getColor());
                addView(v);
            }
            shouldHideGradient = buttonInfo.disable_gradient;
        }
        gradientView.setVisibility(shouldHideGradient ? GONE : VISIBLE);
    }
}
