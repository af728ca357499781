package flipboard.gui;

final class SectionViewHolder
{
  ServiceLoginCallback item;
}
