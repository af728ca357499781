package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;

import flipboard.app.R;
import flipboard.gui.PopoverWindow;

/**
 * Shows the flip hint popover after the translucent flip dot has faded in.
 */
final class FlipHintShowListener extends AnimatorListenerAdapter {

    final FlipHintController controller;

    FlipHintShowListener(FlipHintController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The popover is built only on the first loop; later loops just keep shrinking the dot.
        if (controller.popover == null) {
            controller.popover = new PopoverWindow(controller.overlay.getContext(), controller.targetView, R.layout.hint_flip);
            // Orientation value passed straight to PopoverWindow.
            controller.popover.orientation = 1;
            controller.popover.setTriangleSize(
                    controller.overlay.getResources().getDimensionPixelSize(R.dimen.popover_arrow_base),
                    controller.overlay.getResources().getDimensionPixelSize(R.dimen.popover_arrow_height));
            controller.popover.setColors(Color.TRANSPARENT, Color.TRANSPARENT,
                    controller.overlay.getResources().getColor(R.color.brand_red_90));
            // Outside touches do not dismiss the popover; the user must use its buttons or tap it.
            controller.popover.setOutsideTouchable(false);

            // Set the click listeners for the Dismiss and Try Now buttons.
            controller.popover.contentView.findViewById(R.id.hint_flip_dismiss).setOnClickListener(new FlipDismissClickListener(controller));
            controller.popover.contentView.findViewById(R.id.hint_flip_try_now).setOnClickListener(new FlipTryNowClickListener(controller));

            // Popover callback: performs the click on the flip target view and dismisses the hint, like the Try Now
            // button.
            controller.popover.clickListener = new FlipPopoverDismissCallback(controller);

            // Shown anchored to targetView, which positionDot set just before this animation.
            controller.popover.show();
        }

        // Once the hint text has appeared, shrink the dot indicator.
        controller.overlay.dotView.animate().scaleX(0.4f).scaleY(0.4f).setDuration(150).setStartDelay(320)
                .setListener(new FlipDotShrinkListener(this));
    }
}
