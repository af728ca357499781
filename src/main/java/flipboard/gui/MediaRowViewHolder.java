package flipboard.gui;

final class MediaRowViewHolder
{
  FLMediaView media;
  ServiceLoginCallback item;
}
