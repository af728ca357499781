/*
 * Assigns the four tile views of a MagazineTileHolder by resource id when the tile adapter calls
 * ButterKnife.bind(holder, view).
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;

public class MagazineTileHolder$$ViewBinder<T extends MagazineTileHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent from the layout, and castView fails when
        // the view has a different type. The field-name string only labels that error.
        target.imageView = (FLMediaView) finder.castView((View) finder.findRequiredView(source, R.id.magazine_tile_image, "field 'imageView'"), R.id.magazine_tile_image, "field 'imageView'");
        target.titleTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.magazine_tile_title, "field 'titleTextView'"), R.id.magazine_tile_title, "field 'titleTextView'");
        target.icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.magazine_tile_icon, "field 'icon'"), R.id.magazine_tile_icon, "field 'icon'");
        target.typeTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.magazine_tile_type, "field 'typeTextView'"), R.id.magazine_tile_type, "field 'typeTextView'");
    }

    @Override
    public void unbind(T target) {
        // Drops the view references so the holder no longer keeps the tile views.
        target.imageView = null;
        target.titleTextView = null;
        target.icon = null;
        target.typeTextView = null;
    }
}
