/*
 * Holds one row's views, bound once from the row view when the row is inflated, so recycled rows
 * reuse them instead of searching the view again.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.UsernameTextView;

class ManageBlockedUsersActivity$Adapter$ViewHolder {
    @Bind(R.id.avatar_image) ImageView avatar;
    @Bind(R.id.description) TextView description;
    @Bind(R.id.title) UsernameTextView name;

    ManageBlockedUsersActivity$Adapter$ViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
