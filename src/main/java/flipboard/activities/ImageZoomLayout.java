/*
 * Overlay that lifts a view out of its place in a parent and animates it to a centered, rotated,
 * fit-to-screen view over a fading black backdrop, and back again. The constructor adds zoomView
 * to this layout, translates it to its start bounds and computes fitScale. zoomIn and zoomOut run
 * parallel 500 ms animators, report integer state codes to listener, and switch orientation
 * tracking on or off. While the image is open and not animating, touches go to a group of pinch,
 * pan, dismiss and zoom listeners that read and write this object's fields. The pan listener uses
 * clampTranslation and snapTranslation. listener must be assigned before zoomIn or zoomOut runs,
 * since both call it directly.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.gui.TouchListenerGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
final class ImageZoomLayout extends FrameLayout {

    final View zoomView;
    final View backdrop;
    private final Paint paint;
    final Rect startBounds;
    final View parent;
    /**
     * Codes sent here: 2 when zoomIn starts, 0 when it ends, 3 when zoomOut starts, 1 when it
     * ends.
     */
    ZoomStateListener listener;
    boolean animating;
    boolean isOpen;
    private final int originX;
    private final int originY;
    final float aspectRatio;
    float fitScale;
    final float touchSlop;
    private final View.OnTouchListener touchHandler;
    int rotation;
    private final OrientationEventListener orientationListener;
    /**
     * The last ten normalized orientation readings, oldest first.
     */
    List<Integer> orientationHistory = new ArrayList<>();

    public ImageZoomLayout(ViewGroup parent, final View zoomView, Rect startBounds, int backdropColor, final int defaultOrientationOffset) {
        super(zoomView.getContext());
        this.parent = parent;
        this.zoomView = zoomView;
        this.startBounds = startBounds;

        backdrop = new View(getContext());
        backdrop.setBackgroundColor(Color.BLACK);
        backdrop.setAlpha(0f);
        addView(backdrop);

        // zoomView keeps the start bounds' size and is centered, so all later movement and growth
        // come from translation and scale.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(startBounds.width(), startBounds.height());
        layoutParams.gravity = Gravity.CENTER;
        addView(zoomView, layoutParams);

        // Pre-translate zoomview to it's initial starting position
        int parentCenterX = parent.getWidth() / 2;
        int parentCenterY = parent.getHeight() / 2;
        // Offset from the centered position back to the start bounds. With parent width 1080 and
        // bounds left 100, width 400: the centered left edge is 540 - 200 = 340, so originX = 100
        // - 340 = -240.
        originX = startBounds.left - (parentCenterX - startBounds.width() / 2);
        originY = startBounds.top - (parentCenterY - startBounds.height() / 2);
        zoomView.setTranslationX(originX);
        zoomView.setTranslationY(originY);

        // Hide the local zoomView during the animation
        zoomView.setVisibility(View.INVISIBLE);

        // A parent that is not yet laid out reports size 0, which gives a fitScale of 0. A
        // zero-width startBounds makes this ratio and fitScale infinite or NaN.
        aspectRatio = (float) startBounds.height() / startBounds.width();
        // Chooses the scale at which the whole image fits. With 400x300 bounds in a 1080x1920
        // parent, 0.75 * 1080 = 810 < 1920, so width is the limit and fitScale = 1080 / 400 = 2.7.
        if (aspectRatio * parent.getWidth() < parent.getHeight()) {
            fitScale = (float) parent.getWidth() / startBounds.width();
        } else {
            fitScale = (float) parent.getHeight() / startBounds.height();
        }

        paint = new Paint();
        paint.setColor(backdropColor);
        // ViewGroups skip onDraw by default; this enables the startBounds fill in onDraw.
        setWillNotDraw(false);

        // Five times the system slop, used by the pan and dismiss listeners to decide when a drag
        // starts.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 5;
        touchHandler = new TouchListenerGroup(
                new PinchZoomListener(this),
                new PanTouchListener(this),
                new DismissTouchListener(this),
                new ZoomTouchListener(this)
        );

        rotation = 0;
        orientationListener = new OrientationEventListener(getContext()) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Rounds the sensor angle to the nearest quarter turn, negates it, subtracts the
                // offset, then folds the result into -180..180. A reading of 85 with offset 0
                // gives -90; a reading of 350 gives -360, which % 360 turns into 0.
                int physicalRotation = -(Math.round((float) orientation / 90) * 90) - defaultOrientationOffset;
                physicalRotation = physicalRotation % 360;
                if (physicalRotation > 180) {
                    physicalRotation -= 360;
                } else if (physicalRotation < -180) {
                    physicalRotation += 360;
                }

                // Buffer some orientations and only rotate if last several suggest a stable change
                orientationHistory.add(physicalRotation);
                if (orientationHistory.size() > 10) {
                    orientationHistory.remove(0);
                }

                // Ignore readings that match the current rotation
                if (rotation != physicalRotation) {
                    // A new rotation is accepted only when every buffered reading agrees, so while
                    // the buffer is short, such as at the very first reading, one reading is
                    // enough.
                    boolean consistentOrientation = true;
                    for (Integer i : orientationHistory) {
                        if (!i.equals(physicalRotation)) {
                            consistentOrientation = false;
                            break;
                        }
                    }
                    if (consistentOrientation) {
                        // For a quarter turn, the image's width lies along the parent's height, so
                        // the fit test and the scale use the parent's dimensions swapped.
                        rotation = physicalRotation;

                        // We post the rotation in zoomIn to ensure that the computed scale factors
                        // will be correct with regard to the end rotation
                        if (rotation % 180 == 0) {
                            if (aspectRatio * ImageZoomLayout.this.parent.getWidth() < ImageZoomLayout.this.parent.getHeight()) {
                                fitScale = (float) ImageZoomLayout.this.parent.getWidth() / ImageZoomLayout.this.startBounds.width();
                            } else {
                                fitScale = (float) ImageZoomLayout.this.parent.getHeight() / ImageZoomLayout.this.startBounds.height();
                            }
                        } else {
                            if (aspectRatio * ImageZoomLayout.this.parent.getHeight() < ImageZoomLayout.this.parent.getWidth()) {
                                fitScale = (float) ImageZoomLayout.this.parent.getHeight() / ImageZoomLayout.this.startBounds.width();
                            } else {
                                fitScale = (float) ImageZoomLayout.this.parent.getWidth() / ImageZoomLayout.this.startBounds.height();
                            }
                        }
                        // Running zoomIn again animates the view to the new rotation and fitScale.
                        ImageZoomLayout.this.zoomIn();
                    }
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While open or animating, the start bounds are filled with backdropColor.
        if (isOpen || animating) {
            canvas.drawRect(startBounds, paint);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void zoomIn() {
        // Touch input stays ignored until the end callback sets isOpen and clears animating.
        listener.onStateChanged(this, 2);

        // Make zoomView visible now that it is correctly pre-translated
        zoomView.setVisibility(View.VISIBLE);

        float offsetMul = getResources().getDisplayMetrics().density;
        animating = true;
        startAnimator(ObjectAnimator.ofFloat(backdrop, View.ALPHA, 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Float above the other zoom views
            startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_Z, 33 * offsetMul));
        }
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.ROTATION, rotation));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_X, 0));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_Y, 0));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.SCALE_X, fitScale));
        // All animators share the 500 ms duration, so the end of this last one marks the end of
        // the whole transition. A listener added right after start still receives onAnimationEnd.
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.SCALE_Y, fitScale))
                .addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = true;
                animating = false;
                listener.onStateChanged(ImageZoomLayout.this, 0);
            }
        });

        // Orientation readings are acted on from here until the next zoomOut.
        orientationListener.enable();
    }

    /**
     * Applies the shared duration and a strongly decelerating curve, starts the animator, and
     * returns it so callers can attach listeners.
     */
    static ObjectAnimator startAnimator(ObjectAnimator animator) {
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(3));
        animator.start();
        return animator;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void zoomOut() {
        listener.onStateChanged(this, 3);
        animating = true;
        startAnimator(ObjectAnimator.ofFloat(backdrop, View.ALPHA, 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_Z, 0));
        }
        // Returns each property to its pre-zoom value: unrotated, unscaled and translated back
        // over the start bounds.
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.ROTATION, 0));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.SCALE_X, 1));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.SCALE_Y, 1));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_X, originX));
        startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_Y, originY))
                .addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomView.setVisibility(View.INVISIBLE);
                animating = false;
                isOpen = false;
                listener.onStateChanged(ImageZoomLayout.this, 1);
            }
        });

        orientationListener.disable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event keeps children from handling touches, so all input goes through
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN while closed or animating means the rest of that gesture is not
        // delivered here.
        if (isOpen && !animating) {
            touchHandler.onTouch(this, event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the translation, damping any part beyond the allowed range to one fifth. The range is
     * half of how far the scaled view exceeds this layout: width 400 at scale 5.4 is 2160 against
     * 1080, giving maxX 540, so a request of 640 becomes 540 + 100 / 5 = 560. A view no larger
     * than the layout has range 0, so every move is damped.
     */
    void clampTranslation(float transX, float transY) {
        // On a quarter turn the view's height runs horizontally, so width and height swap.
        boolean quarterTurn = rotation % 180 != 0;
        float scaledContainerWidth = quarterTurn ? zoomView.getHeight() * zoomView.getScaleY() : zoomView.getWidth() * zoomView.getScaleX();
        float maxX = Math.max(0, (scaledContainerWidth - getWidth()) / 2f);
        float minX = -maxX;
        float scaledContainerHeight = quarterTurn ? zoomView.getWidth() * zoomView.getScaleX() : zoomView.getHeight() * zoomView.getScaleY();
        float maxY = Math.max(0, (scaledContainerHeight - getHeight()) / 2f);
        float minY = -maxY;

        // Penalize any overscrolling with a fifth of the sensitivity
        if (transX > maxX) {
            transX = maxX + (transX - maxX) / 5;
        } else if (transX < minX) {
            transX = minX - (minX - transX) / 5;
        }

        if (transY > maxY) {
            transY = maxY + (transY - maxY) / 5;
        } else if (transY < minY) {
            transY = minY - (minY - transY) / 5;
        }

        zoomView.setTranslationX(transX);
        zoomView.setTranslationY(transY);
    }

    /**
     * Uses the same range as clampTranslation and animates each axis that lies outside it back to
     * the nearer bound. An axis within range is left where it is.
     */
    void snapTranslation() {
        boolean quarterTurn = rotation % 180 != 0;
        float scaledContainerWidth = quarterTurn ? zoomView.getHeight() * zoomView.getScaleY() : zoomView.getWidth() * zoomView.getScaleX();
        float maxX = Math.max(0, (scaledContainerWidth - getWidth()) / 2f);
        float minX = -maxX;
        float scaledContainerHeight = quarterTurn ? zoomView.getWidth() * zoomView.getScaleX() : zoomView.getHeight() * zoomView.getScaleY();
        float maxY = Math.max(0, (scaledContainerHeight - getHeight()) / 2f);
        float minY = -maxY;

        if (zoomView.getTranslationX() > maxX) {
            startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_X, maxX));
        } else if (zoomView.getTranslationX() < minX) {
            startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_X, minX));
        }

        if (zoomView.getTranslationY() > maxY) {
            startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_Y, maxY));
        } else if (zoomView.getTranslationY() < minY) {
            startAnimator(ObjectAnimator.ofFloat(zoomView, View.TRANSLATION_Y, minY));
        }
    }
}
