package flipboard.gui.dialog;

import android.content.Context;
import android.view.View;

/**
 * Generates new View instances for views in dialogs.
 */
public interface CustomViewFactory {
	/**
	 * Called on every dialog creation, so each call should return a new, unattached view.
	 */
	View createView(Context context);
}
