/*
 * Listens for one native ad. Whether the ad loads or fails, an ad item built from it goes to the
 * front of the fragment's ungrouped items. A toast with a check or fail icon reports the outcome,
 * and clicks are printed and toasted.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

final class SectionFragment$46
  implements com.facebook.ads.AdListener
{
  final SectionFragment fragment;
  final com.facebook.ads.NativeAd ad;
  FlipboardActivity activity;
  
  SectionFragment$46(SectionFragment fragment, com.facebook.ads.NativeAd ad)
  {
    this.fragment = fragment;
    this.ad = ad;
    // The activity is captured once when the listener is built. Every callback uses this copy and
    // calls getToast on it, so it must not be null.
    activity = SectionFragment.activityOf(this.fragment);
  }
  
  @Override
  public final void onAdLoaded(com.facebook.ads.Ad loadedAd)
  {
    // Inserting at index 0 puts the ad ahead of every item not yet grouped into pages.
    fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(ad, null));
    activity.getToast().showWithIcon(R.drawable.progress_check, "Successfully inserted ad");
  }
  
  @Override
  public final void onAdClicked(com.facebook.ads.Ad source)
  {
    System.out.println("Ad clicked: " + source);
    activity.getToast().showWithIcon(R.drawable.progress_check, "Native ad clicked");
  }
  
  @Override
  public final void onError(com.facebook.ads.Ad source, com.facebook.ads.AdError error)
  {
    System.out.println("Error: " + source + " - " + error.getErrorMessage() + " (" + error.getErrorCode() + ")");
    // On error the same ad object is still inserted, so an ad item appears at index 0 in either
    // case.
    fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(ad, null));
    activity.getToast().showWithIcon(R.drawable.progress_fail, "No ad from Facebook, inserting fake ad");
  }
}
