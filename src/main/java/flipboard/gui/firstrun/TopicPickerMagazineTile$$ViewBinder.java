/*
 * Looks up the magazine tile's image, mask, title and checkmark views by id in the source and
 * assigns them to the tile, then loads the tile's two colors from resources. unbind drops the view
 * references.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLMediaView;

public class TopicPickerMagazineTile$$ViewBinder<T extends flipboard.gui.firstrun.TopicPickerMagazineTile> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_image, "field 'backgroundImageView'");
    target.backgroundImageView = finder.<FLMediaView>castView(view, R.id.topic_picker_magazine_tile_image, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_image_mask, "field 'backgroundImageMaskView'");
    target.backgroundImageMaskView = view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_title, "field 'titleView'");
    target.titleView = finder.<TextView>castView(view, R.id.topic_picker_magazine_tile_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_tile_checked, "field 'checkedView'");
    target.checkedView = view;
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // The colors are read as resolved color ints. The row later uses them for the tile's mask and
    // as the fallback placeholder color.
    target.colorDarkeningMaskGray40 = res.getColor(R.color.image_foreground_darkening_gray_40);
    target.colorGrayMedium = res.getColor(R.color.gray_medium);
  }

  /**
   * The two color ints are left in place.
   */
  @Override public void unbind(T target) {
    target.backgroundImageView = null;
    target.backgroundImageMaskView = null;
    target.titleView = null;
    target.checkedView = null;
  }
}
