/*
 * Bottom-sheet view transformer that scales the covered view from full size down to 90% as the
 * sheet's translation nears its maximum. The parent gets a dark gray background and the view a
 * hardware layer only while the sheet sits partway open.
 */
package flipboard.gui;

import android.graphics.Color;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;

// Shrinks and shifts the content behind the sheet as the sheet is pulled up.
public final class BottomSheetScaleTransition extends com.flipboard.bottomsheet.BaseViewTransformer
{
  @Override
  public final void transformView(float translation, float maxTranslation, BottomSheetLayout parent, View view)
  {
    if (FlipboardApplication.instance.skipSheetTransform)
      return;
    // Clamped at 1 so dragging past maxTranslation shrinks no further; translation 150 of 300
    // gives 0.5.
    float progress = Math.min(translation / maxTranslation, 1.0F);
    // Linear blend from 1.0 to 0.9, so progress 0.5 gives 0.95.
    float scale = 1.0F - progress + 0.9F * progress;
    view.setScaleX(scale);
    view.setScaleY(scale);
    // Translation 0 or the parent's full height counts as resting, so the background and layer are
    // reset there.
    if ((translation != 0.0F) && (translation != parent.getHeight()))
    {
      parent.setBackgroundColor(view.getResources().getColor(R.color.gray_dark));
      DisplayUtil.setLayerType(view, View.LAYER_TYPE_HARDWARE);
    }
    else
    {
      parent.setBackgroundColor(Color.TRANSPARENT);
      DisplayUtil.setLayerType(view, View.LAYER_TYPE_NONE);
    }
    // Scaling pivots on the view's centre, so this lifts it by half the lost height to keep its
    // top edge fixed: scale 0.95 on height 1000 gives -25, to which up to 20dp of downward offset
    // is added.
    float scaleShift = -((1.0F - scale) * view.getHeight()) / 2.0F;
    view.setTranslationY(progress * 20.0F * view.getContext().getResources().getDisplayMetrics().density + scaleShift);
  }
}
