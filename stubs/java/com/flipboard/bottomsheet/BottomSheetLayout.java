/*
 * Stand-in for the app maker's bottom-sheet library (com.flipboard.bottomsheet, not taken from a
 * registry). A FrameLayout whose first child is the content; a sheet view can be shown over it,
 * rising from the bottom to a peeked height or all the way up, dimming the content behind it. The
 * sheet can be dragged up and down, and a tap on the dimmed content or a drag down dismisses it.
 */
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

public class BottomSheetLayout extends FrameLayout {

    public enum State {
        HIDDEN, PREPARING, PEEKED, EXPANDED
    }

    private static final long ANIMATION_DURATION = 300;

    private State state = State.HIDDEN;
    private View contentView;
    private View dimView;
    private View sheetView;
    private float sheetTranslation;
    private float peekSheetTranslation;
    private boolean shouldDimContentView = true;
    private ViewTransformer defaultViewTransformer;
    private ViewTransformer viewTransformer;
    private Animator currentAnimator;
    private final CopyOnWriteArraySet<OnSheetStateChangeListener> stateListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSheetDismissedListener> dismissedListeners = new CopyOnWriteArraySet<>();

    private final int touchSlop;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** How far the sheet rises when first shown; 0 (or a sheet no taller) shows it expanded. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    /** The transformer used for sheets shown without one of their own (null for none). */
    public void setDefaultViewTransformer(ViewTransformer defaultViewTransformer) {
        this.defaultViewTransformer = defaultViewTransformer;
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.remove(listener);
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null);
    }

    /** Shows the sheet, first dismissing any sheet already shown. */
    public void showWithSheetView(final View sheetView, final ViewTransformer viewTransformer) {
        if (state != State.HIDDEN) {
            dismissSheet(new Runnable() {
                @Override
                public void run() {
                    showWithSheetView(sheetView, viewTransformer);
                }
            });
            return;
        }
        contentView = getChildCount() > 0 ? getChildAt(0) : null;
        this.viewTransformer = viewTransformer;
        this.sheetView = sheetView;

        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(0);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup.LayoutParams given = sheetView.getLayoutParams();
        LayoutParams params = new LayoutParams(given != null ? given.width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // below the bottom edge until it has been measured
        sheetView.setTranslationY(getHeight());
        addView(sheetView, params);
        setState(State.PREPARING);

        sheetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sheetView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (BottomSheetLayout.this.sheetView == sheetView) {
                    setSheetTranslation(0);
                    if (hasPeek()) {
                        peekSheet();
                    } else {
                        expandSheet();
                    }
                }
                return true;
            }
        });
    }

    public void dismissSheet() {
        dismissSheet(null);
    }

    /** Slides the sheet down and removes it; runAfter (may be null) runs once it is gone. */
    public void dismissSheet(final Runnable runAfter) {
        if (state == State.HIDDEN) {
            if (runAfter != null) {
                runAfter.run();
            }
            return;
        }
        animateTo(0, new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    removeSheet();
                    if (runAfter != null) {
                        runAfter.run();
                    }
                }
            }
        });
    }

    private void removeSheet() {
        removeView(dimView);
        removeView(sheetView);
        dimView = null;
        sheetView = null;
        viewTransformer = null;
        setState(State.HIDDEN);
        for (OnSheetDismissedListener listener : dismissedListeners) {
            listener.onDismissed(this);
        }
    }

    private boolean hasPeek() {
        return peekSheetTranslation > 0 && peekSheetTranslation < getMaxSheetTranslation();
    }

    private void peekSheet() {
        animateTo(peekSheetTranslation, null);
        setState(State.PEEKED);
    }

    private void expandSheet() {
        animateTo(getMaxSheetTranslation(), null);
        setState(State.EXPANDED);
    }

    private float getMaxSheetTranslation() {
        return sheetView == null ? 0 : Math.min(sheetView.getHeight(), getHeight());
    }

    private ViewTransformer transformer() {
        return viewTransformer != null ? viewTransformer : defaultViewTransformer;
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        if (sheetView == null) {
            return;
        }
        sheetView.setTranslationY(sheetView.getHeight() - translation);
        float max = getMaxSheetTranslation();
        ViewTransformer transformer = transformer();
        if (transformer != null && contentView != null) {
            transformer.transformView(translation, max, this, contentView);
        }
        if (shouldDimContentView && dimView != null) {
            float alpha = transformer != null ? transformer.getDimAlpha(translation, max, peekSheetTranslation, this)
                    : BaseViewTransformer.MAX_DIM_ALPHA * (max > 0 ? Math.min(translation / max, 1f) : 0);
            dimView.setAlpha(alpha);
        }
    }

    private void animateTo(float target, Animator.AnimatorListener listener) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(sheetTranslation, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(1.6f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentAnimator == animation) {
                    currentAnimator = null;
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        currentAnimator = animator;
        animator.start();
    }

    private void setState(State state) {
        if (this.state != state) {
            this.state = state;
            for (OnSheetStateChangeListener listener : stateListeners) {
                listener.onSheetStateChanged(state);
            }
        }
    }

    private boolean isOnSheet(float y) {
        return sheetView != null && y >= getHeight() - sheetTranslation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sheetView == null || state == State.PREPARING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downTranslation = sheetTranslation;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOnSheet(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sheetView == null || state == State.PREPARING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downTranslation = sheetTranslation;
                return isOnSheet(downY);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isOnSheet(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float max = getMaxSheetTranslation();
                    setSheetTranslation(Math.max(0, Math.min(max, downTranslation + downY - ev.getY())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
        }
        return true;
    }

    /** After a drag: dismisses a sheet pulled low, else rests at the nearer of peeked and expanded. */
    private void settle() {
        // Chooses where the sheet rests only from where it was let go. The library's layout also
        // weighs how fast the drag was flung, so there a quick flick can expand or dismiss the
        // sheet whatever its position.
        float max = getMaxSheetTranslation();
        if (hasPeek()) {
            if (sheetTranslation < peekSheetTranslation / 2) {
                dismissSheet();
            } else if (sheetTranslation < (peekSheetTranslation + max) / 2) {
                peekSheet();
            } else {
                expandSheet();
            }
        } else if (sheetTranslation < max / 2) {
            dismissSheet();
        } else {
            expandSheet();
        }
    }
}
