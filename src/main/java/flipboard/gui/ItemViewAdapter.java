/*
 * Generic one-method contract that pairs an item of type T with its position.
 */
package flipboard.gui;

/**
 * Receives the item of the page now selected together with its position.
 */
public interface ItemViewAdapter<T> {
    public void loadMoreIfNeeded(int position, T item);
}
