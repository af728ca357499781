/*
 * Fills the fragment's toolbar and contributorsListView from the inflated layout when
 * ButterKnife.bind runs in onCreateView. findRequiredView and castView report the quoted field
 * name if the id is missing or the view has the wrong type.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class MagazineContributorsFragment$$ViewBinder<T extends MagazineContributorsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T fragment, Object obj) {
        fragment.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(obj, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        fragment.contributorsListView = (ListView) finder.castView((View) finder.findRequiredView(obj, R.id.magazine_contributors_list, "field 'contributorsListView'"), R.id.magazine_contributors_list, "field 'contributorsListView'");
    }

    @Override
    public void unbind(T fragment) {
        // Clearing both fields drops the fragment's references to the views after unbind.
        fragment.toolbar = null;
        fragment.contributorsListView = null;
    }
}
