package flipboard.gui;

import android.view.ViewGroup;

final class ContentViewHolder
{
  FLMediaView media;
  ViewGroup container;
  ServiceLoginCallback secondItem;
  ServiceLoginCallback thirdItem;
  ServiceLoginCallback fourthItem;
  ServiceLoginCallback firstItem;
  FLMediaView secondMedia;
}
