/*
 * Builds the contributor education view, a pager of group education pages with a page indicator,
 * and shows it in the activity's bottom sheet. While the sheet is up, the content container gets a
 * light background, and the old one is put back when the sheet is hidden. Each page's first
 * display in a call submits one usage event, and a preference records that the education was
 * shown.
 */
package flipboard.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.PagerIndicatorStrip;
import flipboard.gui.hints.GroupEducationAdapter;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import rx.functions.Action1;

/**
 * Shows the contributor education pager in the activity's bottom sheet.
 */
public final class ContributorEducationAction implements Action1<Object> {
    final FlipboardActivity activity;

    public ContributorEducationAction(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        // setup bottomsheet education
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Inflated against the bottom sheet but not attached, so its layout params fit that
        // parent; showWithSheetView attaches it below.
        View educationView = layoutInflater.inflate(R.layout.education_contributor, this.activity.bottomSheet, false);

        ViewPager viewPager = (ViewPager) educationView.findViewById(R.id.education_viewpager);
        viewPager.setAdapter(new GroupEducationAdapter(this.activity));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                this.activity.getResources().getDimensionPixelSize(R.dimen.education_height));
        viewPager.setLayoutParams(layoutParams);

        final PagerIndicatorStrip indicator = (PagerIndicatorStrip) educationView.findViewById(R.id.education_indicator);
        indicator.setIndicatorCount(4);

        // Kept per call in a final array so the anonymous listener can update it; it stops a page
        // from logging again when the user swipes back to it. Its size matches the four indicator
        // positions.
        final boolean[] seenPages = new boolean[4];
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setSelectedIndex(position);

                // Only the first visit to a position submits a display event: for example,
                // visiting pages 0, 1, 0 logs page 0 once and page 1 once.
                if (!seenPages[position]) {
                    seenPages[position] = true;
                    UsageEvent event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general);
                    event.set(UsageEvent.CommonEventData.type, "group_edu");
                    event.set(UsageEvent.CommonEventData.page_num, position);
                    event.submit();
                }
            }

        };
        viewPager.addOnPageChangeListener(listener);
        // The listener is called by hand so that the first page, shown before any swipe, gets its
        // indicator selected and its display event logged.
        listener.onPageSelected(0);

        this.activity.bottomSheet.setPeekSheetTranslation(0);
        this.activity.bottomSheet.showWithSheetView(educationView);

        // The current background is kept before it is replaced so that the hide listener can
        // restore it.
        final Drawable oldBackground = this.activity.getContentContainer().getBackground();
        Drawable backgroundDrawable = new ColorDrawable(this.activity.getResources().getColor(R.color.background_light));
        this.activity.getContentContainer().setBackgroundDrawable(backgroundDrawable);

        // restore the old background once the sheet is hidden
        this.activity.bottomSheet.addOnSheetStateChangeListener(new com.flipboard.bottomsheet.OnSheetStateChangeListener() {

            @Override
            public void onSheetStateChanged(BottomSheetLayout.State sheetState) {
                if (sheetState == BottomSheetLayout.State.HIDDEN) {
                    ContributorEducationAction.this.activity.getContentContainer().setBackgroundDrawable(oldBackground);
                    // The listener removes itself after restoring, so the restore runs once and
                    // the listener does not stay on the activity's shared sheet.
                    ContributorEducationAction.this.activity.bottomSheet.removeOnSheetStateChangeListener(this);
                }
            }

        });

        // The flag is set as soon as the sheet is shown, not when it is dismissed.
        FlipboardManager.instance.preferences.edit().putBoolean("has_seen_contributor_education", true).apply();
    }

}
