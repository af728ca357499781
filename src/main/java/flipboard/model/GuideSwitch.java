/*
 * Content drawer entry whose title is the current edition's display name and whose description is
 * a localized prompt string.
 */
package flipboard.model;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class GuideSwitch extends ContentDrawerListItemBase {

    /**
     * Reads FlipboardManager.instance.currentEdition and FlipboardApplication.instance at
     * construction, so both singletons and the edition must already be set.
     */
    public GuideSwitch() {
        title = FlipboardManager.instance.currentEdition.displayName;
        description = String.valueOf(FlipboardApplication.instance.getString(R.string.choose_your_content_guide_edition));
    }

    @Override
    public int getItemType() {
        return 10;
    }
}
