/*
 * Plain holder for a row's container, two media views and four text hosts.
 */
package flipboard.gui;

import android.view.ViewGroup;

final class ContentViewHolder
{
  FLMediaView media;
  ViewGroup container;
  TextHost secondItem;
  TextHost thirdItem;
  TextHost fourthItem;
  TextHost firstItem;
  FLMediaView secondMedia;
}
