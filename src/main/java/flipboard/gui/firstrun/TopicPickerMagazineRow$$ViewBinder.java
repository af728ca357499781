/*
 * Fills a TopicPickerMagazineRow's view fields by looking up ids in the given source, then reads
 * its side padding and gap from dimension resources. bind must run before the row touches any of
 * these fields, and unbind clears the six view references.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.CustomHorizontalScrollView;

public class TopicPickerMagazineRow$$ViewBinder<T extends flipboard.gui.firstrun.TopicPickerMagazineRow> implements ViewBinder<T> {
  /**
   * Each lookup passes the field name along with the id, so a failed lookup can name the field it
   * was meant for.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_content_container, "field 'contentContainer'");
    target.contentContainer = view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_loading_indicator, "field 'loadingIndicator'");
    // Fields typed narrower than View go through castView, which gets the same id and field name
    // to report a wrong view type.
    target.loadingIndicator = finder.<ProgressBar>castView(view, R.id.topic_picker_magazine_row_loading_indicator, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_header_container, "field 'magazineRowHeaderContainer'");
    target.magazineRowHeaderContainer = view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_header_text, "field 'magazineRowHeaderText'");
    target.magazineRowHeaderText = finder.<TextView>castView(view, R.id.topic_picker_magazine_row_header_text, "field 'magazineRowHeaderText'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_scrollview, "field 'scrollView'");
    target.scrollView = finder.<CustomHorizontalScrollView>castView(view, R.id.topic_picker_magazine_row_scrollview, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_container, "field 'magazineRowContainer'");
    target.magazineRowContainer = finder.<LinearLayout>castView(view, R.id.topic_picker_magazine_row_container, "field 'magazineRowContainer'");
    // The dimensions are read in pixels from the source's context, so they follow that context's
    // resources and screen density.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.sidePadding = res.getDimensionPixelSize(R.dimen.topic_picker_magazine_side_padding);
    target.gap = res.getDimensionPixelSize(R.dimen.topic_picker_magazine_gap);
  }

  /**
   * Only the view references are cleared; sidePadding and gap keep their values.
   */
  @Override public void unbind(T target) {
    target.contentContainer = null;
    target.loadingIndicator = null;
    target.magazineRowHeaderContainer = null;
    target.magazineRowHeaderText = null;
    target.scrollView = null;
    target.magazineRowContainer = null;
  }
}
