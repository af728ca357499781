/*
 * When a grid drag starts, it shows the delete button just beyond its left edge and slides it in
 * over 225 ms. The adapter's setItem slides it back out.
 */
package flipboard.gui.personal;

import android.view.View;

import org.askerov.dynamicgrid.DynamicGridView;

final class TocGridDragListener implements DynamicGridView.OnDragListener {
    final TocGridFragment fragment;

    TocGridDragListener(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDragStarted() {
        fragment.deleteButton.setVisibility(View.VISIBLE);
        fragment.deleteButton.setTranslationX(-fragment.deleteButton.getWidth());
        fragment.deleteButton.animate().translationX(0).setDuration(225);
    }
}
