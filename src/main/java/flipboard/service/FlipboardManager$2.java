/*
 * AsyncTask that loads five typefaces from bundled font assets off the main thread and writes each
 * into a manager field as soon as it is created.
 */
package flipboard.service;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;

final class FlipboardManager$2 extends AsyncTask<Object, Object, Object> {
    final FlipboardManager manager;
    final AssetManager assets;

    FlipboardManager$2(FlipboardManager manager, AssetManager assetManager) {
        this.manager = manager;
        this.assets = assetManager;
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {
        // Fields are assigned one by one in this order, so a reader running before the task ends
        // can see some fonts set and others still unset.
        this.manager.bold = Typeface.createFromAsset(this.assets, "fonts/FaktFlipboard-SemiBold.otf");
        this.manager.light = Typeface.createFromAsset(this.assets, "fonts/FaktFlipboard-Light.otf");
        // createFromAsset throws a RuntimeException for a missing asset, which ends the task and
        // leaves every later font in this list unset.
        this.manager.serif = Typeface.createFromAsset(this.assets, "fonts/TiemposText-Regular.otf");
        this.manager.normalItalicSerif = Typeface.createFromAsset(this.assets, "fonts/TiemposText-RegularItalic.otf");
        this.manager.boldSerif = Typeface.createFromAsset(this.assets, "fonts/TiemposText-Semibold.otf");
        return null;
    }
}
