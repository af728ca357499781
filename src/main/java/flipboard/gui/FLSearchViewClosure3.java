/*
 * Timer task whose only action is posting DELAY_TIMER_FIRED to the search view; it runs on the
 * Timer's own thread.
 */
package flipboard.gui;

import java.util.TimerTask;

final class FLSearchViewClosure3 extends TimerTask {
    final FLSearchView searchView;

    FLSearchViewClosure3(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        this.searchView.postInput(FLSearchView.Input.DELAY_TIMER_FIRED);
    }
}
