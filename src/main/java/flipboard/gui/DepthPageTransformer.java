package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class DepthPageTransformer
  implements ViewPager.PageTransformer
{
  @Override
  public final void transformPage(View paramView, float paramFloat)
  {
    paramView.setTranslationX(paramView.getWidth() * -paramFloat);
    if ((paramFloat <= -1.0F) || (paramFloat >= 1.0F))
      paramView.setAlpha(0.0F);
    else if (paramFloat == 0.0F)
      paramView.setAlpha(1.0F);
    else
      paramView.setAlpha(1.0F - Math.abs(paramFloat));
  }
}
