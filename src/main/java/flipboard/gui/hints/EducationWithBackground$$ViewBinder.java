/*
 * ButterKnife binder that looks up the background and main children of an EducationWithBackground
 * by id and clears both references on unbind. A missing id makes findRequiredView fail with the
 * quoted field description.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class EducationWithBackground$$ViewBinder<T extends EducationWithBackground> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        target.background = (View) finder.findRequiredView(source, R.id.education_contributor_background, "field 'background'");
        target.main = (View) finder.findRequiredView(source, R.id.education_contributor_main, "field 'main'");
    }

    @Override
    public void unbind(T target) {
        target.background = null;
        target.main = null;
    }
}
