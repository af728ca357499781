package flipboard.gui;

final class ItemViewHolder
{
  ServiceLoginCallback item;
}
