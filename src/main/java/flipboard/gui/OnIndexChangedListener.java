/*
 * Callback that is told the new index when an index changes.
 */
package flipboard.gui;

public abstract interface OnIndexChangedListener
{
  public abstract void onIndexChanged(int index);
}
