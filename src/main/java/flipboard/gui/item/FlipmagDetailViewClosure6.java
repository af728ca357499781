/*
 * Callback for the page HTML: takes the quoted target of each anchor that starts with the exact
 * text <a href=" into the view's link list, then starts the source-magazine lookups for the
 * collected links.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

final class FlipmagDetailViewClosure6 implements Callback {
    final FlipmagDetailView view;

    FlipmagDetailViewClosure6(FlipmagDetailView view) {
        this.view = view;
    }

    @Override
    public final void onResult(Object o) {
        String html = (String) o;
        int index = 0;
        // collects the href target of every anchor in the html
        while (true) {
            int anchorIndex = html.indexOf("<a href=\"", index);
            if (anchorIndex < 0) {
                break;
            }
            // 9 is the length of the searched prefix, so start points at the link's first
            // character.
            int start = anchorIndex + 9;
            FlipmagDetailView detailView = this.view;
            index = html.indexOf("\"", start);
            FlipmagDetailView.addLinkUrl(detailView, html.substring(start, index));
        }
        FlipmagDetailView.lookUpSourceMagazines(this.view);
    }
}
