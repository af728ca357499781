/*
 * Connects a HomeFeedTuningMenuHeader to its inflated layout. bind looks up each required child by
 * id and stores it in the header's package-visible fields. It gives the two tiles debounced click
 * listeners that call onLessSelected and onMoreSelected, and it loads seven color resources into
 * int fields. unbind clears only the view fields; the color ints keep their values. bind must run
 * before the header measures, draws or handles clicks, because those paths read these fields.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class HomeFeedTuningMenuHeader$$ViewBinder<T extends HomeFeedTuningMenuHeader> implements ViewBinder<T> {
  /**
   * Each lookup uses ButterKnife's findRequiredView, which fails with the given description if the
   * id is not in the source hierarchy. castView checks that the found view fits the declared field
   * type.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tuning_menu_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tuning_menu_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.tuning_show_less_tile, "field 'showLessTile' and method 'onLessSelected'");
    target.showLessTile = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after one it has just handled,
    // so a quick double tap toggles the tile once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLessSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_thumb_down, "field 'thumbDownIcon'");
    target.thumbDownIcon = finder.castView(view, R.id.tuning_thumb_down, "field 'thumbDownIcon'");
    view = finder.findRequiredView(source, R.id.tuning_less_text, "field 'lessTextView'");
    target.lessTextView = finder.castView(view, R.id.tuning_less_text, "field 'lessTextView'");
    view = finder.findRequiredView(source, R.id.tuning_show_more_tile, "field 'showMoreTile' and method 'onMoreSelected'");
    target.showMoreTile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_thumb_up, "field 'thumbUpIcon'");
    target.thumbUpIcon = finder.castView(view, R.id.tuning_thumb_up, "field 'thumbUpIcon'");
    view = finder.findRequiredView(source, R.id.tuning_more_text, "field 'moreTextView'");
    target.moreTextView = finder.castView(view, R.id.tuning_more_text, "field 'moreTextView'");
    view = finder.findRequiredView(source, R.id.show_more_tile_content_container, "field 'showMoreTileContentContainer'");
    target.showMoreTileContentContainer = view;
    view = finder.findRequiredView(source, R.id.show_less_tile_content_container, "field 'showLessContentContainer'");
    target.showLessContentContainer = view;
    // The colors come from the source's context resources and are stored as resolved ARGB ints, so
    // later theme or resource changes do not reach these fields.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.colorBlack = res.getColor(R.color.true_black);
    target.colorWhite = res.getColor(R.color.white);
    target.colorThumbTint = res.getColor(R.color.hf_tuning_thumb_tint);
    target.colorUnselectedTile = res.getColor(R.color.hf_tuning_unselected_tile);
    target.colorNotSelectedThumbTint = res.getColor(R.color.hf_tuning_thumb_not_selected);
    target.colorLessTileSelected = res.getColor(R.color.hf_tuning_description_show_less);
    target.colorMoreTileSelected = res.getColor(R.color.hf_tuning_description_show_more);
  }

  /**
   * Only the view references are released; unbinding does not remove the click listeners set in
   * bind.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.showLessTile = null;
    target.thumbDownIcon = null;
    target.lessTextView = null;
    target.showMoreTile = null;
    target.thumbUpIcon = null;
    target.moreTextView = null;
    target.showMoreTileContentContainer = null;
    target.showLessContentContainer = null;
  }
}
