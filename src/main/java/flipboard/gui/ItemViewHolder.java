/*
 * Holds the single text host of one list row view.
 */
package flipboard.gui;

final class ItemViewHolder
{
  TextHost item;
}
