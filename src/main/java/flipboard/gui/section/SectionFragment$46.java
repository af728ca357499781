package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

final class SectionFragment$46
  implements com.facebook.ads.c
{
  final SectionFragment fragment;
  final com.facebook.ads.g ad;
  FlipboardActivity activity;
  
  SectionFragment$46(SectionFragment fragment, com.facebook.ads.g ad)
  {
    this.fragment = fragment;
    this.ad = ad;
    activity = SectionFragment.access$5600(this.fragment);
  }
  
  @Override
  public final void a()
  {
    // Loaded ad goes to the front of the ungrouped items, so it lands on the next page built.
    fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(ad, null));
    activity.getToast().showWithIcon(R.drawable.progress_check, "Successfully inserted ad");
  }
  
  @Override
  public final void a(com.facebook.ads.a_2 source)
  {
    System.out.println("Ad clicked: " + source);
    activity.getToast().showWithIcon(R.drawable.progress_check, "Native ad clicked");
  }
  
  @Override
  public final void a(com.facebook.ads.a_2 source, com.facebook.ads.b_2 error)
  {
    System.out.println("Error: " + source + " - " + error.h + " (" + error.g + ")");
    // On error an item is still built from the same ad and inserted, as the toast says.
    fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(ad, null));
    activity.getToast().showWithIcon(R.drawable.progress_fail, "No ad from Facebook, inserting fake ad");
  }
}
