/*
 * Holds the title view of a header row. getView creates one per inflated header layout, stores it
 * as the view's tag, and sets its text to the header item's authorDisplayName.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.TextHost;

class MagazineContributorsFragment$ContributorsAdapter$HeaderRow {
    final MagazineContributorsFragment$ContributorsAdapter adapter;
    @Bind({R.id.title})
    TextHost headerTextView;

    MagazineContributorsFragment$ContributorsAdapter$HeaderRow(MagazineContributorsFragment$ContributorsAdapter magazineContributorsFragment$ContributorsAdapter, View view) {
        this.adapter = magazineContributorsFragment$ContributorsAdapter;
        ButterKnife.bind(this, view);
    }
}
