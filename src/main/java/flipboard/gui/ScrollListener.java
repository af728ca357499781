/*
 * Callback that receives an FLWebView together with two float values, scrollY and fingerY.
 */
package flipboard.gui;

public interface ScrollListener {
    public void onScroll(FLWebView view, float scrollY, float fingerY);
}
