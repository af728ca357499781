/*
 * Listener contract for items added to, moved within or removed from an adapter.
 */
package flipboard.gui;

public abstract interface AdapterChangeCallback
{
  public abstract void onItemAdded(Object item);

  public abstract void onItemMoved(int from, int to);

  public abstract void onItemRemoved(Object item);
}
