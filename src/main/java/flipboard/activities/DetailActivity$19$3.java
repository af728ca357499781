/*
 * Runnable posted when the wanted item cannot be found after loading. If a no-content view exists,
 * it ends that view's loading state and hides its text loading indicator.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;

final class DetailActivity$19$3 implements Runnable {
    final DetailActivityClosure19 parent;

    DetailActivity$19$3(DetailActivityClosure19 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (this.parent.activity.noContentView != null) {
            DetailNoContentView noContent = this.parent.activity.noContentView;
            noContent.noContentView.setLoading(false);
            noContent.noContentView.findViewById(R.id.loading_indicator_with_text).setVisibility(View.GONE);
        }
    }
}
