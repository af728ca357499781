/*
 * Connects a SectionLinkItemView to its inflated layout. bind finds eight required views by id in
 * the source and checks each against its field's type with castView. It then assigns them to the
 * target's public fields and sets no click listeners. unbind nulls the same eight fields, so the
 * view keeps no child references and anything that reads them afterwards sees null.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class SectionLinkItemView$$ViewBinder<T extends SectionLinkItemView> implements ViewBinder<T> {
  @Override
  public void bind(Finder finder, T target, Object source) {
    View view;
    // A missing id stops binding with an error that quotes the field description, so the field is
    // never left null.
    view = (View) finder.findRequiredView(source, R.id.section_link_image, "field 'image'");
    // If the view is not an FLMediaView, the failure reports the id and the field name.
    target.image = (FLMediaView) finder.castView(view, R.id.section_link_image, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.section_link_name, "field 'name'");
    target.name = (FLTextView) finder.castView(view, R.id.section_link_name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.section_link_author, "field 'author'");
    target.author = (FLTextView) finder.castView(view, R.id.section_link_author, "field 'author'");
    view = (View) finder.findRequiredView(source, R.id.section_link_description, "field 'description'");
    target.description = (FLTextView) finder.castView(view, R.id.section_link_description, "field 'description'");
    view = (View) finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
    target.followButton = (FollowButton) finder.castView(view, R.id.follow_button, "field 'followButton'");
    view = (View) finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
    target.itemActionBar = (ItemActionBar) finder.castView(view, R.id.item_action_bar, "field 'itemActionBar'");
    view = (View) finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'");
    target.attributionService = (AttributionServiceInfo) finder.castView(view, R.id.attribution_service, "field 'attributionService'");
    view = (View) finder.findRequiredView(source, R.id.section_link_content, "field 'contentContainer'");
    // contentContainer must be a ViewGroup, because setIsFullBleed later changes its padding.
    target.contentContainer = (ViewGroup) finder.castView(view, R.id.section_link_content, "field 'contentContainer'");
  }

  @Override
  public void unbind(T target) {
    // This clears each reference that bind set, so bind must run again before the view is used.
    target.image = null;
    target.name = null;
    target.author = null;
    target.description = null;
    target.followButton = null;
    target.itemActionBar = null;
    target.attributionService = null;
    target.contentContainer = null;
  }
}
