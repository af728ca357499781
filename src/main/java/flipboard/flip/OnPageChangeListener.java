/*
 * Notified with a page's position once that page becomes selected.
 */
package flipboard.flip;

public interface OnPageChangeListener {
    void onPageSelected(int position);
}
