/*
 * A view flipper of account pages that keeps each page's AccountAdapter in adapters, at the same
 * index as its view as long as pages are added only through addPage.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import flipboard.app.R;

import java.util.ArrayList;
import java.util.List;

final class AccountFlipper extends ViewFlipper {
    final ChooseAccountActivity activity;
    List<AccountAdapter> adapters = new ArrayList<>();

    AccountFlipper(ChooseAccountActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public final boolean isFirstPageShowing() {
        // True only while child 0 is the current view.
        return indexOfChild(getCurrentView()) == 0;
    }

    public final void addPage(View view, AccountAdapter adapter) {
        adapters.add(adapter);
        addView(view);
        // The first page appears without animation; each later page slides in from the end and
        // becomes the shown page.
        if (getChildCount() > 1) {
            setInAnimation(activity, R.anim.slide_in_from_end);
            setOutAnimation(activity, R.anim.slide_out_to_start);
            showNext();
        }
    }
}
