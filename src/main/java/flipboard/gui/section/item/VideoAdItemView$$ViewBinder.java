/*
 * Fills the VideoAdItemView's annotated view fields from a view hierarchy and clears them again.
 * bind looks up each view by its id in the source and casts it to the field's type. unbind sets
 * the same nine fields back to null so the target no longer holds the views.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class VideoAdItemView$$ViewBinder<T extends flipboard.gui.section.item.VideoAdItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // description names the field in that failure.
    view = finder.findRequiredView(source, R.id.promoted_label, "field 'promotedLabel'");
    // castView converts the found view to the field's declared type, reporting the same field
    // description if the types don't match.
    target.promotedLabel = finder.castView(view, R.id.promoted_label, "field 'promotedLabel'");
    view = finder.findRequiredView(source, R.id.promoted_video_frame, "field 'videoFrame'");
    target.videoFrame = finder.castView(view, R.id.promoted_video_frame, "field 'videoFrame'");
    view = finder.findRequiredView(source, R.id.promoted_video_text, "field 'videoText'");
    target.videoText = finder.castView(view, R.id.promoted_video_text, "field 'videoText'");
    view = finder.findRequiredView(source, R.id.promoted_video_play_button, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.promoted_video_play_button, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.promoted_video_video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.promoted_video_video_view, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.promoted_video_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.promoted_video_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.promoted_video_fallback_image, "field 'fallbackImage'");
    target.fallbackImage = finder.castView(view, R.id.promoted_video_fallback_image, "field 'fallbackImage'");
    view = finder.findRequiredView(source, R.id.promoted_video_title, "field 'title'");
    target.title = finder.castView(view, R.id.promoted_video_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.promoted_video_description, "field 'description'");
    target.description = finder.castView(view, R.id.promoted_video_description, "field 'description'");
  }

  /**
   * Clears exactly the fields set by bind; onMeasure and the state subscriber dereference these
   * fields, so the target needs a fresh bind before it is used again.
   */
  @Override public void unbind(T target) {
    target.promotedLabel = null;
    target.videoFrame = null;
    target.videoText = null;
    target.playButton = null;
    target.videoView = null;
    target.progressBar = null;
    target.fallbackImage = null;
    target.title = null;
    target.description = null;
  }
}
