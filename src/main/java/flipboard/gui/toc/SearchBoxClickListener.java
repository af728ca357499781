/*
 * Handles a click on a TOC page's search box by widening the box over the page handle's space and
 * then opening the search activity. The handle slides away while the box's right part shifts right
 * by the handle's width. At the same time the middle part stretches by that width, both over 300
 * ms. When the stretch ends, the box and handle are hidden and SearchTabletActivity starts.
 */
package flipboard.gui.toc;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import flipboard.activities.SearchTabletActivity;

final class SearchBoxClickListener implements View.OnClickListener {
    final TOCPage page;

    SearchBoxClickListener(TOCPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        TOCPage.slideHandleAway(page);
        final TOCSearchBoxContainer searchBox = page.searchBox;
        int boxMetaWidth = page.handle.getMeasuredWidth();
        TranslateAnimation rightBoxAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, boxMetaWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        rightBoxAnim.setDuration(300);
        searchBox.searchBoxRight.startAnimation(rightBoxAnim);

        int boxWidth = searchBox.searchBoxMiddle.getMeasuredWidth() + boxMetaWidth;
        // Grows the middle part by the handle width. For example, a 200 px middle and a 50 px
        // handle give 250 / 200 = 1.25. The pivot is the left edge, so only the right side moves.
        float scale = boxWidth / (float) searchBox.searchBoxMiddle.getMeasuredWidth();
        Animation middleBoxAnim = new ScaleAnimation(1.0f, scale, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        middleBoxAnim.setDuration(300);
        searchBox.searchBoxMiddle.startAnimation(middleBoxAnim);
        middleBoxAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE, so the page keeps its layout while the search
                // activity is in front.
                page.searchBox.setVisibility(View.INVISIBLE);
                page.handle.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(page.getContext(), SearchTabletActivity.class);
                page.getContext().startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
