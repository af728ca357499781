/*
 * Section observer that builds a related-posts end card once a section update finishes. It
 * unregisters on any end message. It waits for the current magazine-style page to finish loading
 * when there is one, then runs the section items through the DetailActivity$18 filters and mappers
 * and appends the result on the main thread.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.item.FlipmagDetailView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.LifecycleBinder;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

final class DetailActivityClosure18 implements Observer {
    final DetailActivity activity;
    final FeedSectionLink link;

    DetailActivityClosure18(DetailActivity activity, FeedSectionLink link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public final void onNotify(Object target, Object arg, Object data) {
        Section section = (Section) target;
        Section.Message message = (Section.Message) arg;
        // Removing itself on an end message means it reacts to at most one finished update.
        if (message.isEndMessage) {
            section.removeObserver(this);
        }
        // Only END_UPDATE builds the card, and only while the activity is not finishing.
        if (message == Section.Message.END_UPDATE && !this.activity.isFinishing()) {
            Observable<List<FeedItem>> sectionItems;
            View currentDetailPageView = this.activity.flipView.getCurrentView().getChild();
            if (currentDetailPageView instanceof FlipmagDetailView) {
                sectionItems = ((FlipmagDetailView) currentDetailPageView).getPageLoadObservable().map(new DetailActivity$18$1(this, section));
            } else {
                sectionItems = Observable.just(section.items);
            }
            // The steps run in order: keep a non-empty list, take its first group, require that
            // group to have children, pick up to five posts, keep three or more, switch to the
            // main thread, append. The lifecycle binding drops the work if the activity goes away.
            sectionItems.compose(LifecycleBinder.bindActivity(this.activity)).filter(new DetailActivity$18$7(this)).map(new DetailActivity$18$6(this)).filter(new DetailActivity$18$5(this)).map(new DetailActivity$18$4(this, section)).filter(new DetailActivity$18$3(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new DetailActivity$18$2(this, section));
        }
    }
}
