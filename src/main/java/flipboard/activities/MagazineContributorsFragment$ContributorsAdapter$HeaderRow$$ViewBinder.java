/*
 * Binds the title view of the header layout into headerTextView when a HeaderRow is constructed,
 * and clears it on unbind.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.TextHost;

public class MagazineContributorsFragment$ContributorsAdapter$HeaderRow$$ViewBinder<T extends MagazineContributorsFragment.ContributorsAdapter.HeaderRow> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T row, Object obj) {
        // Binding fails with the quoted field name if the header layout has no title view of the
        // expected type.
        row.headerTextView = (TextHost) finder.castView((View) finder.findRequiredView(obj, R.id.title, "field 'headerTextView'"), R.id.title, "field 'headerTextView'");
    }

    @Override
    public void unbind(T row) {
        row.headerTextView = null;
    }
}
