/*
 * Butter Knife binder for TocDrawerListFragment.Holder. bind finds a row's text and image views by
 * id and assigns them to the holder, and unbind clears both references.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class TocDrawerListFragment$Holder$$ViewBinder<T extends TocDrawerListFragment.Holder> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when a row layout lacks toc_row_text or toc_row_image.
        view = finder.findRequiredView(source, R.id.toc_row_text, "field 'text'");
        target.text = finder.castView(view, R.id.toc_row_text, "field 'text'");
        view = finder.findRequiredView(source, R.id.toc_row_image, "field 'image'");
        target.image = finder.castView(view, R.id.toc_row_image, "field 'image'");
    }

    @Override public void unbind(T target) {
        target.text = null;
        target.image = null;
    }
}
