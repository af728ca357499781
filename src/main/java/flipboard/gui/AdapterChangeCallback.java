package flipboard.gui;

public abstract interface AdapterChangeCallback
{
  public abstract void onItemAdded(Object paramObject);

  public abstract void onItemMoved(int paramInt1, int paramInt2);

  public abstract void onItemRemoved(Object paramObject);
}
