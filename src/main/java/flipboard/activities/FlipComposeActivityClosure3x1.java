/*
 * Handles the result of the image upload started through FlipComposeActivityClosure3. On failure
 * it logs the message and dismisses the progress indicator on the main thread. On success it
 * stores the returned "result" string in imageUrls[0], then on the main thread shows and loads
 * that image full screen and dismisses progress.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;
import flipboard.util.ImageLoader;

final class FlipComposeActivityClosure3x1
  implements FlapCallback
{
  final FlipComposeActivityClosure3 parent;

  FlipComposeActivityClosure3x1(FlipComposeActivityClosure3 parent)
  {
    this.parent = parent;
  }

  @Override
  public final void notifyFailure(String message)
  {
    FlipboardActivity.activitiesLog.warning("upload failed: %s", message);
    this.parent.activity.manager.runOnMainThread(new Runnable()
    {
      @Override
      public final void run()
      {
        parent.activity.dismissProgress();
      }
    });
  }

  @Override
  public final void notifySuccess(Object result)
  {
    FLObject object = (FLObject)result;
    // The URL is stored before the main-thread post, so a later onPostClick sends it even if the
    // image has not loaded yet.
    this.parent.activity.imageUrls[0] = object.getString("result");
    // show the uploaded image on the main thread
    this.parent.activity.manager.runOnMainThread(new Runnable()
    {
      @Override
      public final void run()
      {
        FlipComposeActivity activity = parent.activity;
        activity.imageFullScreen.setVisibility(View.VISIBLE);
        ImageLoader.with(activity).load(activity.imageUrls[0]).into(activity.imageFullScreen);
        parent.activity.dismissProgress();
      }
    });
  }
}
