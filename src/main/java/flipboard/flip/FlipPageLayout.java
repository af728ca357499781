/*
 * Wraps one page view and draws it folded about its middle line, as one page of a flip animation.
 * Two angles in [0, π] describe the page: startAngle turns the top or left half, endAngle the
 * bottom or right half, and each half is drawn only while its angle is on its own side of π/2. An
 * ObjectAnimator drives endAngle through setEndAngle, which also copies the value into the paired
 * page's startAngle so both pages show one fold angle. While a page is drawn rotated it gets a
 * hardware layer and, if it has none, a temporary background colour.
 */
package flipboard.flip;

import android.animation.ObjectAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Property;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

final class FlipPageLayout extends FrameLayout {
    /**
     * Gives the animator endAngle through setEndAngle, so every animated frame is clamped, paired
     * and redrawn like a direct call.
     */
    private static final Property<FlipPageLayout, Float> END_ANGLE = new Property<FlipPageLayout, Float>(Float.class, "endAngle") {
        @Override
        public Float get(FlipPageLayout object) {
            return object.endAngle;
        }

        @Override
        public void set(FlipPageLayout object, Float value) {
            object.setEndAngle(value);
        }
    };

    View page;

    /**
     * Starting at π with endAngle at 0 makes isFlipping false, so a new page draws flat and
     * untransformed.
     */
    float startAngle = FlipMath.PI;
    float endAngle;

    ObjectAnimator flipAnimator;

    /*
     * The paired page's start angle follows this page's end angle.
     * The two pages are updated together.
     */
    FlipPageLayout pairedPage;

    boolean pending;

    private boolean vertical = true;

    private final Rect firstRect = new Rect();
    private final Rect secondRect = new Rect();
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();
    private final Paint shadowPaint = new Paint();
    private final Paint firstShadowPaint = new Paint();
    private final Paint secondShadowPaint = new Paint();

    /**
     * Applied by updateBackground only, and only to a page that has no background of its own.
     */
    int pageBackgroundColor;
    /**
     * Remembers that the page lacked a background, so updateBackground later removes only a colour
     * it added itself.
     */
    private boolean hadNoBackground;
    /**
     * True while the temporary colour is applied; it stops updateBackground from calling
     * getBackground again, which would now see that colour and reset hadNoBackground to false.
     */
    private boolean backgroundOverridden;

    public FlipPageLayout(View view) {
        super(view.getContext());
        this.page = view;
        addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flipAnimator = new ObjectAnimator();
        flipAnimator.setTarget(this);
        flipAnimator.setProperty(END_ANGLE);
        flipAnimator.setInterpolator(new DecelerateInterpolator(1.6f));

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.BLACK);

        firstShadowPaint.setStyle(Paint.Style.FILL);
        secondShadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Halves and gradients depend on size only, so they are rebuilt only when layout reports a
        // change.
        if (!changed) {
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        float density = getResources().getDisplayMetrics().density;

        if (vertical) {
            firstRect.set(0, 0, w, h / 2);
            secondRect.set(0, h / 2, w, h);

            // Each gradient runs from black at the fold to transparent 100dp away; for example h =
            // 800 and density 2 give a top gradient from y = 400 to y = 200 and a bottom one from
            // 400 to 600.
            firstShadowPaint.setShader(new LinearGradient(0, h / 2, 0, h / 2 - 100f * density, Color.BLACK, 0, Shader.TileMode.CLAMP));
            secondShadowPaint.setShader(new LinearGradient(0, h / 2, 0, h / 2 + 100f * density, Color.BLACK, 0, Shader.TileMode.CLAMP));
        } else {
            firstRect.set(0, 0, w / 2, h);
            secondRect.set(w / 2, 0, w, h);

            firstShadowPaint.setShader(new LinearGradient(w / 2, 0, w / 2 - 100f * density, 0, Color.BLACK, 0, Shader.TileMode.CLAMP));
            secondShadowPaint.setShader(new LinearGradient(w / 2, 0, w / 2 + 100f * density, 0, Color.BLACK, 0, Shader.TileMode.CLAMP));
        }
    }

    public final void setEndAngle(float value) {
        // For example 4.0 becomes π and -0.2 becomes 0.
        value = FlipMath.clamp(value, 0, FlipMath.PI);

        // The old value is kept to detect a crossing of π/2 below; for example 1.0 to 2.0 crosses,
        // and the parent is then cast to FlipView, so this view must sit directly in one.
        final float oldEndAngle = endAngle;

        // Redraw happens only on a real change, but the pairing and layer updates below still run
        // for an unchanged value.
        if (endAngle != value) {
            endAngle = value;
            invalidate();
        }

        if (pairedPage != null) {
            FlipPageLayout pair = pairedPage;
            if (pair.startAngle != value) {
                pair.startAngle = value;
                pair.invalidate();
            }

            pair.updateBackground();
            pair.updateLayerType();
        }

        updateBackground();
        updateLayerType();

        // the drawing order changes when the angle crosses the middle
        if (value <= FlipMath.PI / 2 && oldEndAngle >= FlipMath.PI / 2
                || value >= FlipMath.PI / 2 && oldEndAngle <= FlipMath.PI / 2) {
            ((FlipView) getParent()).updateChildDrawingOrder();
        }
    }

    private void updateBackground() {
        // The colour is shown only while the page is drawn rotated: mid-flip and with distinct
        // angles.
        final boolean shouldShowBackground = isFlipping() && !isFlat();

        if (shouldShowBackground) {
            if (!backgroundOverridden) {
                hadNoBackground = page.getBackground() == null;
                if (hadNoBackground) {
                    page.setBackgroundColor(pageBackgroundColor);
                    backgroundOverridden = true;
                }
            }
        } else if (hadNoBackground) {
            // Resource 0 removes the added colour and leaves the page without a background again,
            // as it was found.
            page.setBackgroundResource(0);
            backgroundOverridden = false;
        }
    }

    private void updateLayerType() {
        // Same condition as updateBackground; outside a flip any layer type, not only the hardware
        // one set here, is reset to none.
        boolean shouldEnableLayer = isFlipping() && !isFlat();

        if (shouldEnableLayer && page.getLayerType() != LAYER_TYPE_HARDWARE) {
            page.setLayerType(LAYER_TYPE_HARDWARE, null);
        } else if (!shouldEnableLayer && page.getLayerType() != LAYER_TYPE_NONE) {
            page.setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    public final void setOrientation(Orientation orientation) {
        final boolean isVertical = orientation == Orientation.VERTICAL;
        if (this.vertical != isVertical) {
            this.vertical = isVertical;
            // The halves are recomputed in onLayout during the requested relayout.
            requestLayout();
        }
    }

    final boolean isFlipping() {
        // A page counts as flipping once either angle leaves its rest value (endAngle 0,
        // startAngle π).
        return endAngle != 0f || startAngle < FlipMath.PI;
    }
    private boolean isFlat() {
        // Angles within 0.0001 radians count as equal; such a page spans no angle, and
        // dispatchDraw draws nothing for it.
        return Math.abs(endAngle - startAngle) < 0.0001f;
    }

    private void applyFlipMatrix(double angle) {
        camera.save();
        // Vertical pages fold about the horizontal middle line, so they turn about X; horizontal
        // pages turn about Y with the sign reversed.
        if (vertical) {
            camera.rotateX((float) Math.toDegrees(angle));
        } else {
            camera.rotateY((float) Math.toDegrees(-angle));
        }
        camera.getMatrix(matrix);
        camera.restore();

        // The 1/11 and 11 scales cancel for an unrotated page; with rotation they change how
        // strongly the camera's perspective shows.
        matrix.preScale(1 / 11f, 1 / 11f);
        matrix.postScale(11, 11);
        // Moving the centre to the origin first and back afterwards puts the rotation axis through
        // the view's centre, the fold between firstRect and secondRect.
        matrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        matrix.postTranslate(getWidth() / 2, getHeight() / 2);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // At rest the page is drawn once, untransformed.
        if (!isFlipping()) {
            drawChild(canvas, page, getDrawingTime());
            return;
        }
        if (isFlat()) {
            return;
        }
        // The first half is drawn only while startAngle is above π/2, turned by startAngle − π
        // over a black fill; for example startAngle = 3π/4 gives deg 0.5, fill alpha 50 and a fold
        // gradient alpha of (1 − 0.5)² × 40 = 10.
        if (startAngle > FlipMath.PI / 2f) {
            canvas.save();
            canvas.clipRect(firstRect);
            double deg = (startAngle - FlipMath.PI / 2f) / (FlipMath.PI / 2f);
            shadowPaint.setAlpha((int) (deg * deg * 200));
            canvas.drawRect(firstRect, shadowPaint);

            // The clip is set before concat, so the turned page is cut to the untransformed half
            // rectangle; save and restore keep both from reaching the second half.
            applyFlipMatrix(startAngle - FlipMath.PI);
            canvas.concat(matrix);
            drawChild(canvas, page, getDrawingTime());
            double alpha = (1f - (startAngle - FlipMath.PI / 2f) / (FlipMath.PI / 2f));
            firstShadowPaint.setAlpha((int) (alpha * alpha * 40));
            canvas.drawRect(firstRect, firstShadowPaint);
            canvas.restore();
        }

        // The second half mirrors the first using endAngle below π/2; for example endAngle = π/4
        // gives fill alpha (1 − 0.5)² × 200 = 50 and gradient alpha 0.5² × 40 = 10.
        if (endAngle < FlipMath.PI / 2f) {
            canvas.save();
            canvas.clipRect(secondRect);
            double deg = 1f - endAngle / (FlipMath.PI / 2f);
            shadowPaint.setAlpha((int) (deg * deg * 200));
            canvas.drawRect(secondRect, shadowPaint);

            applyFlipMatrix(endAngle);
            canvas.concat(matrix);
            drawChild(canvas, page, getDrawingTime());

            double alpha = endAngle / (FlipMath.PI / 2f);
            secondShadowPaint.setAlpha((int) (alpha * alpha * 40));
            canvas.drawRect(secondRect, secondShadowPaint);
            canvas.restore();
        }
    }
}
