/*
 * Attaches the create-account and login click handlers to views in the anonymous profile layout;
 * inflateProfileView runs it through ButterKnife.bind.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder<T extends ProfileFragmentScrolling.AccountLoginViewClickHandler> implements ViewBinder<T> {
    /**
     * Both lookups are required, so the bound layout must contain create_button and login_button.
     */
    @Override
    public void bind(Finder finder, T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.create_button, "method 'onClickCreateAccount'")).setOnClickListener(new ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder$1(this, target));
        ((View) finder.findRequiredView(source, R.id.login_button, "method 'onClickLogin'")).setOnClickListener(new ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder$2(this, target));
    }

    /**
     * No fields are bound, so there is nothing to clear.
     */
    @Override
    public void unbind(T target) {
    }
}
