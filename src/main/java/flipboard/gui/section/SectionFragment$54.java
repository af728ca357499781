/*
 * Observes the ad manager and, on each AD_RECEIVED message, hands the received Ad to
 * SectionFragment$54$1 on the main thread. Every other message is ignored.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.toolbox.Observer;

final class SectionFragment$54 implements Observer {
    final SectionFragment fragment;

    SectionFragment$54(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onNotify(Object sender, Object event, Object data) {
        // The event is cast to FLAdManager.Message and the data to Ad, so this observer works only
        // where those are the types sent.
        FLAdManager.Message message = (FLAdManager.Message) event;
        Ad ad = (Ad) data;
        switch (message) {
            case AD_RECEIVED:
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$54$1(this, ad));
                return;
            default:
                return;
        }
    }
}
