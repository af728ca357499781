/*
 * Holds the single text host of one section row view.
 */
package flipboard.gui;

final class SectionViewHolder
{
  TextHost item;
}
