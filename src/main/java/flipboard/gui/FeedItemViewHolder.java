/*
 * Field bag for one feed item's views: three media views, six static text fields, a badge, layout
 * rows, and the divider, spacer and overlay views.
 */
package flipboard.gui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class FeedItemViewHolder
{
  FLMediaView mainMedia;
  FLMediaView secondMedia;
  FLMediaView thirdMedia;
  FLStaticTextView title;
  FLStaticTextView subtitle;
  FLStaticTextView footer;
  FLStaticTextView caption;
  FLStaticTextView byline;
  FLStaticTextView timestamp;
  LinearLayout contentLayout;
  RelativeLayout topRow;
  RelativeLayout bottomRow;
  FLLabelTextView badge;
  View topDivider;
  View bottomDivider;
  View spacer;
  View overlay;
}
