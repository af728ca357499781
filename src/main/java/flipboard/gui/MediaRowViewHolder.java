/*
 * Holds a row's media view together with its text host.
 */
package flipboard.gui;

final class MediaRowViewHolder
{
  FLMediaView media;
  TextHost item;
}
