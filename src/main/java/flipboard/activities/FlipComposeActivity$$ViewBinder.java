/*
 * Connects the views of a FlipComposeActivity's layout to its fields and sends their events to its
 * methods. bind looks each view up by id in source through the Finder, casts it to the field's
 * type and stores it, then attaches debounced click listeners, a focus listener and a text watcher
 * that call back into the activity. unbind clears the same sixteen fields that bind fills. The
 * activity calls bind after setContentView, because every lookup here is required and needs the
 * inflated layout.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLLinearLayout;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;

/**
 * The type parameter lets the same binder fill the fields of FlipComposeActivity or any subclass
 * of it.
 */
public class FlipComposeActivity$$ViewBinder<T extends FlipComposeActivity>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T activity, Object source)
  {
    activity.toolbar = ((FLToolbar)finder.castView((View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'"));
    // One lookup serves both the postButton field and its click listener, so both are guaranteed
    // to refer to the same view.
    View view = (View)finder.findRequiredView(source, R.id.flip_compose_post_button, "field 'postButton' and method 'onPostClick'");
    activity.postButton = ((FLTextView)finder.castView(view, R.id.flip_compose_post_button, "field 'postButton'"));
    // The debouncing listener drops rapid repeat clicks, so a double tap on Post does not call
    // onPostClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View clicked)
      {
        activity.onPostClick();
      }
    });
    activity.avatar = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.account_avatar, "field 'avatar'"), R.id.account_avatar, "field 'avatar'"));
    activity.userName = ((FLTextView)finder.castView((View)finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'"));
    // The comment field needs three bindings: the field itself, a focus listener and a text
    // watcher, all on the view found here.
    view = (View)finder.findRequiredView(source, R.id.flip_button_edit_text, "field 'commentEditText', method 'onCommentFocusChange', and method 'onCommentTextChange'");
    activity.commentEditText = ((FLEditText)finder.castView(view, R.id.flip_button_edit_text, "field 'commentEditText'"));
    view.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View focused, boolean hasFocus)
      {
        activity.onCommentFocusChange(focused, hasFocus);
      }
    });
    ((TextView)view).addTextChangedListener(new TextWatcher()
    {
      // Only onTextChanged is forwarded; the before and after callbacks are required by
      // TextWatcher but do nothing.
      @Override
      public final void afterTextChanged(Editable editable)
      {
      }

      @Override
      public final void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      @Override
      public final void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // Runs on every edit to the comment, so the activity re-checks the post button state and
        // the colour bar height on each keystroke.
        activity.onCommentTextChange(text, start, before, count);
      }
    });
    activity.userInfoLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.flip_compose_vert_linear_layout, "field 'userInfoLayout'"), R.id.flip_compose_vert_linear_layout, "field 'userInfoLayout'"));
    // No castView here because the field is a plain View and needs no narrowing.
    activity.avatarColorRect = ((View)finder.findRequiredView(source, R.id.avatar_rectangle_color, "field 'avatarColorRect'"));
    activity.imageFullScreen = ((FLMediaView)finder.castView((View)finder.findRequiredView(source, R.id.flip_compose_image_fullscreen, "field 'imageFullScreen'"), R.id.flip_compose_image_fullscreen, "field 'imageFullScreen'"));
    activity.bottomOptionsLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.flip_compose_lower_layout, "field 'bottomOptionsLayout'"), R.id.flip_compose_lower_layout, "field 'bottomOptionsLayout'"));
    activity.cameraIcon = ((FLMediaView)finder.castView((View)finder.findRequiredView(source, R.id.camera_icon, "field 'cameraIcon'"), R.id.camera_icon, "field 'cameraIcon'"));
    activity.linkIcon = ((FLMediaView)finder.castView((View)finder.findRequiredView(source, R.id.link_icon, "field 'linkIcon'"), R.id.link_icon, "field 'linkIcon'"));
    activity.minimizedBottomLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.flip_compose_minimized_bottom, "field 'minimizedBottomLayout'"), R.id.flip_compose_minimized_bottom, "field 'minimizedBottomLayout'"));
    activity.minimizedPhoto = ((FLMediaView)finder.castView((View)finder.findRequiredView(source, R.id.flip_compose_minimized_camera, "field 'minimizedPhoto'"), R.id.flip_compose_minimized_camera, "field 'minimizedPhoto'"));
    activity.minimizedLink = ((FLMediaView)finder.castView((View)finder.findRequiredView(source, R.id.flip_compose_minimized_link, "field 'minimizedLink'"), R.id.flip_compose_minimized_link, "field 'minimizedLink'"));
    activity.triangle = ((TriangleView)finder.castView((View)finder.findRequiredView(source, R.id.triangle, "field 'triangle'"), R.id.triangle, "field 'triangle'"));
    activity.rootLayout = ((FLLinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'"), R.id.root_layout, "field 'rootLayout'"));
    ((View)finder.findRequiredView(source, R.id.relative_layout_small_camera, "method 'takePhoto'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View clicked)
      {
        activity.takePhoto(clicked);
      }
    });
    ((View)finder.findRequiredView(source, R.id.linear_photo_layout, "method 'takePhoto'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View clicked)
      {
        activity.takePhoto(clicked);
      }
    });
    ((View)finder.findRequiredView(source, R.id.relative_layout_small_link, "method 'showWebview'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View clicked)
      {
        activity.showWebview(clicked);
      }
    });
    ((View)finder.findRequiredView(source, R.id.linear_link_layout, "method 'showWebview'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public final void doClick(View clicked)
      {
        activity.showWebview(clicked);
      }
    });
  }

  /**
   * Clears every field that bind set, so the activity no longer holds these views. The listeners
   * attached in bind are not touched.
   */
  @Override
  public void unbind(T activity)
  {
    activity.toolbar = null;
    activity.postButton = null;
    activity.avatar = null;
    activity.userName = null;
    activity.commentEditText = null;
    activity.userInfoLayout = null;
    activity.avatarColorRect = null;
    activity.imageFullScreen = null;
    activity.bottomOptionsLayout = null;
    activity.cameraIcon = null;
    activity.linkIcon = null;
    activity.minimizedBottomLayout = null;
    activity.minimizedPhoto = null;
    activity.minimizedLink = null;
    activity.triangle = null;
    activity.rootLayout = null;
  }
}
