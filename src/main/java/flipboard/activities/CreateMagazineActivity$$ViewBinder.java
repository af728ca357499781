/*
 * Attaches the views of a CreateMagazineActivity layout to the activity's fields and click
 * handlers, and detaches them again. bind looks up each view by id through the Finder, casts it to
 * the field's type, stores it on the target, and for clickable views adds a debounced listener
 * that calls the target's handler method. unbind sets every field back to null. bind must run
 * before the activity reads any of these fields.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class CreateMagazineActivity$$ViewBinder<T extends CreateMagazineActivity> implements ViewBinder<T> {
  /**
   * source is the object searched for each id; findRequiredView fails with an error that quotes
   * the description string when an id is absent, so every id below must exist in the layout.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.create_magazine_background_image, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.create_magazine_background_image, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.create_magazine_next_button, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = finder.castView(view, R.id.create_magazine_next_button, "field 'nextButton'");
    // DebouncingOnClickListener drops further clicks until its posted reset runs, so a quick
    // double tap calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.create_magazine_edit_title, "field 'editTitle'");
    target.editTitle = finder.castView(view, R.id.create_magazine_edit_title, "field 'editTitle'");
    view = finder.findRequiredView(source, R.id.create_magazine_edit_description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.create_magazine_edit_description, "field 'editDescription'");
    // The description names both a field and a handler because this view is stored and also wired
    // to a click listener.
    view = finder.findRequiredView(source, R.id.create_magazine_visibility_toggle, "field 'discoverabilityToggle' and method 'onDiscoverabilityToggled'");
    target.discoverabilityToggle = finder.castView(view, R.id.create_magazine_visibility_toggle, "field 'discoverabilityToggle'");
    // The switch and its container both forward to onDiscoverabilityToggled with the clicked view,
    // so the handler has to tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDiscoverabilityToggled(view);
      }
    });
    view = finder.findRequiredView(source, R.id.create_magazine_discoverability_container, "field 'discoverabilityContainer' and method 'onDiscoverabilityToggled'");
    // No castView here: the field is a plain View, so the found view is stored as is.
    target.discoverabilityContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDiscoverabilityToggled(view);
      }
    });
    view = finder.findRequiredView(source, R.id.create_magazine_button_container, "field 'buttonsContainer'");
    target.buttonsContainer = finder.castView(view, R.id.create_magazine_button_container, "field 'buttonsContainer'");
    view = finder.findRequiredView(source, R.id.create_magazine_invite_people, "field 'invitePeopleText' and method 'onInviteClick'");
    target.invitePeopleText = finder.castView(view, R.id.create_magazine_invite_people, "field 'invitePeopleText'");
    // The invite and share-link views share onInviteClick; the view passed in lets the handler
    // choose between e-mail and copy-link behaviour.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onInviteClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.create_magazine_call_to_action, "field 'callToActionTextView'");
    target.callToActionTextView = finder.castView(view, R.id.create_magazine_call_to_action, "field 'callToActionTextView'");
    view = finder.findRequiredView(source, R.id.create_magazine_share_link, "field 'shareLinkText' and method 'onInviteClick'");
    target.shareLinkText = finder.castView(view, R.id.create_magazine_share_link, "field 'shareLinkText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onInviteClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.create_magazine_edit_container, "field 'editContainer'");
    target.editContainer = view;
    view = finder.findRequiredView(source, R.id.create_magazine_discoverability_summary, "field 'discoverabilitySummary'");
    target.discoverabilitySummary = finder.castView(view, R.id.create_magazine_discoverability_summary, "field 'discoverabilitySummary'");
    view = finder.findRequiredView(source, R.id.create_magazine_edit_text_container, "field 'editTextsContainer'");
    target.editTextsContainer = view;
    // The call-to-action view is looked up a second time: the same view stored in
    // callToActionTextView also becomes the first of the five inviteViews entries. Order is call
    // to action, invite divider, invite, share divider, share link.
    view = finder.findRequiredView(source, R.id.create_magazine_call_to_action, "field 'inviteViews'");
    target.inviteViews = Finder.listOf(view,
        (android.view.View) finder.<View>findRequiredView(source, R.id.create_magazine_invite_people_divider, "field 'inviteViews'"),
        (android.view.View) finder.<View>findRequiredView(source, R.id.create_magazine_invite_people, "field 'inviteViews'"),
        (android.view.View) finder.<View>findRequiredView(source, R.id.create_magazine_share_link_divider, "field 'inviteViews'"),
        (android.view.View) finder.<View>findRequiredView(source, R.id.create_magazine_share_link, "field 'inviteViews'"));
  }

  /**
   * Nulls all fifteen fields set in bind so the target no longer holds the views; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.backgroundImageView = null;
    target.nextButton = null;
    target.toolbar = null;
    target.editTitle = null;
    target.editDescription = null;
    target.discoverabilityToggle = null;
    target.discoverabilityContainer = null;
    target.buttonsContainer = null;
    target.invitePeopleText = null;
    target.callToActionTextView = null;
    target.shareLinkText = null;
    target.editContainer = null;
    target.discoverabilitySummary = null;
    target.editTextsContainer = null;
    target.inviteViews = null;
  }
}
