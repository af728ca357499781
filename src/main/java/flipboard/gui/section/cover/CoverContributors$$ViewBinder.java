/*
 * Binds the invite-contributors view of a CoverContributors to its inviteContributors method
 * through a debounced click listener. findRequiredView fails when the id is absent from the bound
 * hierarchy, so the invite button must already be added before binding.
 */
package flipboard.gui.section.cover;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class CoverContributors$$ViewBinder<T extends CoverContributors> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.section_cover_invite_contributors, "method 'inviteContributors'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteContributors();
            }
        });
    }

    /**
     * Nothing is cleared here because this binder stores no view fields on the target.
     */
    @Override
    public void unbind(T target) {
    }
}
