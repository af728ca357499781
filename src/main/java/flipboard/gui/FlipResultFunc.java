/*
 * Maps the compose reply to its result string inside the Rx chain. On success it resets the
 * version of the user's local section for that magazine, if one exists, to zero and submits the
 * usage event built in composeFlip. Otherwise it throws, and the chain delivers the exception to
 * onError downstream.
 */
package flipboard.gui;

import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

final class FlipResultFunc implements rx.functions.Func1<Object, String> {
    final Magazine magazine;
    final UsageEvent event;

    FlipResultFunc(Magazine magazine, UsageEvent usageEvent) {
        this.magazine = magazine;
        this.event = usageEvent;
    }

    @Override
    public final String call(Object postResponse) {
        FlapObjectResult postResult = (FlapObjectResult) postResponse;
        if (postResult.success) {
            FlipboardManager flipboardManager = FlipboardManager.instance;
            Section magazineSection = flipboardManager.currentUser.findSection(magazine.remoteid);
            if (magazineSection != null) {
                magazineSection.version = 0;
            }

            event.submit();
            return (String) postResult.result;
        } else {
            throw new RuntimeException("Flap returned false");
        }
    }
}
