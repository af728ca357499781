/*
 * Click listener that ButterKnife's binder installs on the row; the debouncing base class drops
 * clicks that come too close together before doClick forwards to the row's onRowClicked.
 */
package flipboard.gui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ShowLessItemRow$$ViewBinder$1 extends DebouncingOnClickListener {

        ShowLessItemRow$$ViewBinder$1(ShowLessItemRow$$ViewBinder viewBinder, ShowLessItemRow row) {
            this.viewBinder = viewBinder;
            this.row = row;
        }

        final ShowLessItemRow$$ViewBinder viewBinder;
        final ShowLessItemRow row;

        public final void doClick(View p0) {
            row.onRowClicked();
        }
    }
