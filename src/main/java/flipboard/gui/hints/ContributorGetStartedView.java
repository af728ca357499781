/*
 * Inflated view that, when its button is clicked, opens the create-magazine flow and afterwards
 * hides the hosting activity's bottom sheet. ButterKnife fills the message field and attaches the
 * click handler in onFinishInflate, so neither exists until inflation has finished.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.NavigationHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

public class ContributorGetStartedView extends FLRelativeLayout {
    /**
     * Bound by ButterKnife after inflation; null before onFinishInflate and after unbind.
     */
    @Bind(R.id.education_contributor_message) public FLTextView message;

    public ContributorGetStartedView(Context context) {
        super(context);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @OnClick(R.id.education_contributor_button)
    public void onGetStartedButtonClick() {
        // The context is cast directly, so this view must live in a FlipboardActivity or the click
        // throws ClassCastException.
        final FlipboardActivity context = ((FlipboardActivity) getContext());
        // Opens the create-magazine flow first; the bottom sheet is hidden afterwards, not before.
        NavigationHelper.openCreateMagazine(context, "group_edu", true);
        // The sheet is not hidden inline but in the Action1 of an rx chain built from Observable.timer
        // with TimeUnit.SECONDS and AndroidSchedulers.mainThread(), ended with a SimpleSubscriber.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public final void call(Object o) {
                        // A null Runnable is passed, so nothing extra runs after the hide.
                        context.bottomSheet.dismissSheet((Runnable) null);
                    }
                })
                .subscribe(new SimpleSubscriber<Object>());
    }
}
