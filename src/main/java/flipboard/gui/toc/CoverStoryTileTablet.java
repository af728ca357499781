/*
 * Full-size tile for the cover stories page that inflates its own layout into the tile and shows
 * one line naming the sources of the section's items. createChildren builds the views and detaches
 * the inherited message view, and bindItem fills the provenance text from the items the current
 * user has not muted. onMeasure and onLayout hand the tile's own specs and bounds straight to the
 * inflated root, so it fills the tile.
 */
package flipboard.gui.toc;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ProvenanceFormatter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.List;

public final class CoverStoryTileTablet extends TileView {
    protected FLStaticTextView provenanceView;
    protected View fromView;
    private ViewGroup tileRoot;

    CoverStoryTileTablet(TileContainer pager, boolean stateTransitions) {
        super(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false, stateTransitions);
    }

    @Override
    protected void createChildren(boolean creatingProxy) {
        // Inflation must run on the UI thread, and this call checks that under the given tag.
        FlipboardUtil.assertUiThread("CoverStoryTileTablet:initView");
        super.createChildren(creatingProxy);

        tileRoot = (ViewGroup) inflate(getContext(), R.layout.toc_coverstories_tile_tablet, null);
        provenanceView = (FLStaticTextView) tileRoot.findViewById(R.id.coverStoryProvenance);
        fromView = tileRoot.findViewById(R.id.coverstories_from);

        provenanceView.setTypeface(FlipboardManager.instance.medium);
        addView(tileRoot);

        // The inherited message view is taken out of its parent, so this tile never shows it. The
        // null check covers a superclass that created none.
        if (messageView != null) {
            ViewGroup messageViewParent = (ViewGroup) messageView.getParent();
            messageViewParent.removeView(messageView);
        }
    }

    @Override
    protected void bindItem() {
        super.bindItem();
        ProvenanceFormatter formatter = new ProvenanceFormatter(getContext());
        // Stays empty when the section has no items, which clears any earlier text.
        String provenanceText = "";

        // build the provenance text from the providers of the section's items
        List<FeedItem> items = container.section.items;
        if (items != null && items.size() != 0) {
            List<String> providers = new ArrayList<String>();
            for (FeedItem item : items) {
                String provider = ProvenanceFormatter.getSectionTitle(item);
                User user = FlipboardManager.instance.currentUser;
                // Keeps each provider once, in item order. It skips null titles and items the
                // current user muted within the cover stories section.
                if (!user.isItemMuted(item, user.coverStories.tocSection.remoteid) && provider != null && !providers.contains(provider)) {
                    providers.add(provider);
                }
            }
            List<String> shownProviders = new ArrayList<String>();
            for (String p : providers) {
                shownProviders.add(p);
                // Providers are added one at a time until the featuring text passes 70 characters.
                // The provider that crossed the limit is kept, and the full provider count is
                // still passed along.
                if (formatter.buildFeaturingText(shownProviders, providers.size()).length() > 70) {
                    break;
                }
            }
            provenanceText = formatter.buildFeaturingText(shownProviders, providers.size());
        }
        provenanceView.setText(provenanceText);
        // The "from" label is always hidden on this tile.
        fromView.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        tileRoot.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        tileRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public final FLStaticTextView getCoverStoryProvenanceView() {
        return provenanceView;
    }
}
