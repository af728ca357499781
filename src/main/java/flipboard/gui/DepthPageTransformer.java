/*
 * Page transformer that cancels the pager's horizontal scroll so pages stack in place, each fading
 * as its position moves away from zero.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class DepthPageTransformer
  implements ViewPager.PageTransformer
{
  @Override
  public final void transformPage(View page, float position)
  {
    page.setTranslationX(page.getWidth() * -position);
    if ((position <= -1.0F) || (position >= 1.0F))
      page.setAlpha(0.0F);
    else if (position == 0.0F)
      page.setAlpha(1.0F);
    else
      page.setAlpha(1.0F - Math.abs(position));
  }
}
