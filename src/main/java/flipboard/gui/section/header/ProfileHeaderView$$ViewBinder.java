/*
 * Binds the profile header's four required views by resource id into the target's fields. It also
 * reads the metric bar's maximum width dimension from the source's resources, as whole pixels.
 * unbind clears the four view fields but leaves metricBarMaxWidth, which is a plain int that holds
 * no reference to any view.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ProfileHeaderView$$ViewBinder<T extends ProfileHeaderView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_image, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.avatar_image, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.profile_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.profile_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.profile_subtitle, "field 'subtitleTextView'");
    target.subtitleTextView = finder.castView(view, R.id.profile_subtitle, "field 'subtitleTextView'");
    view = finder.findRequiredView(source, R.id.profile_metric_bar, "field 'metricBar'");
    target.metricBar = finder.castView(view, R.id.profile_metric_bar, "field 'metricBar'");
    // getDimensionPixelSize converts the dimension resource to a whole number of pixels for the
    // current display density.
    target.metricBarMaxWidth = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.profile_header_metric_bar_max_width);
  }

  @Override public void unbind(T target) {
    target.avatarImageView = null;
    target.titleTextView = null;
    target.subtitleTextView = null;
    target.metricBar = null;
  }
}
