/*
 * Connects AboutActivity's layout to the activity. bind looks up each required view by id, casts
 * it into the matching field, and wires the logo's click to the activity's handler. unbind later
 * sets those five fields back to null so the activity stops holding the views.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent, so the
    // inflated layout must contain every one of these views before bind runs.
    target.flipboardVersion = finder.castView((View) finder.findRequiredView(source, R.id.about_flipboard_version, "field 'flipboardVersion'"), R.id.about_flipboard_version, "field 'flipboardVersion'");
    target.flipboardCopyright = finder.castView((View) finder.findRequiredView(source, R.id.about_flipboard_copyright, "field 'flipboardCopyright'"), R.id.about_flipboard_copyright, "field 'flipboardCopyright'");
    target.buildDate = finder.castView((View) finder.findRequiredView(source, R.id.about_build_date, "field 'buildDate'"), R.id.about_build_date, "field 'buildDate'");
    target.udid = finder.castView((View) finder.findRequiredView(source, R.id.about_udid, "field 'udid'"), R.id.about_udid, "field 'udid'");
    target.userId = finder.castView((View) finder.findRequiredView(source, R.id.about_userid, "field 'userId'"), R.id.about_userid, "field 'userId'");

    View view;
    view = (View) finder.findRequiredView(source, R.id.about_flipboard_logo, "method 'onClickFlipboardLogo'");
    // The debouncing listener drops repeat clicks that arrive before the previous one has been
    // handled, so quick double taps on the logo call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFlipboardLogo();
      }
    });
  }

  @Override public void unbind(T target) {
    target.flipboardVersion = null;
    target.flipboardCopyright = null;
    target.buildDate = null;
    target.udid = null;
    target.userId = null;
  }
}
