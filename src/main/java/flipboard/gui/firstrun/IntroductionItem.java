package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

/**
 * An item for the introduction row of an onboarding list.
 */
public final class IntroductionItem implements PickerItem {

    @Override
    public int getType() {
        return TYPE_INTRODUCTION;
    }

    @Override
    public boolean accepts(TopicInfo topic) {
        return false;
    }
}
