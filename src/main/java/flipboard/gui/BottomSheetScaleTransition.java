package flipboard.gui;

import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;

// Shrinks and shifts the content behind the sheet as the sheet is pulled up.
public final class BottomSheetScaleTransition extends com.flipboard.bottomsheet.BaseViewTransformer
{
  @Override
  public final void transformView(float paramFloat1, float paramFloat2, BottomSheetLayout paramBottomSheetLayout, View paramView)
  {
    if (FlipboardApplication.instance.skipSheetTransform)
      return;
    float f1 = Math.min(paramFloat1 / paramFloat2, 1.0F);
    float f2 = 1.0F - f1 + 0.9F * f1;
    paramView.setScaleX(f2);
    paramView.setScaleY(f2);
    if ((paramFloat1 != 0.0F) && (paramFloat1 != paramBottomSheetLayout.getHeight()))
    {
      paramBottomSheetLayout.setBackgroundColor(paramView.getResources().getColor(R.color.gray_dark));
      DisplayUtil.setLayerType(paramView, 2);
    }
    else
    {
      paramBottomSheetLayout.setBackgroundColor(0);
      DisplayUtil.setLayerType(paramView, 0);
    }
    float f3 = -((1.0F - f2) * paramView.getHeight()) / 2.0F;
    paramView.setTranslationY(f1 * 20.0F * paramView.getContext().getResources().getDisplayMetrics().density + f3);
  }
}
