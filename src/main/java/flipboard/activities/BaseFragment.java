/*
 * Base fragment that republishes its Android lifecycle callbacks as a stream of FragmentEvent
 * values and tags each activity it launches. Each lifecycle override pushes its event into one
 * BehaviorSubject, which lifecycle() exposes, so a subscriber gets the latest event first. Setup
 * events are emitted after calling super and teardown events before it. When the fragment has an
 * options menu, onViewCreated routes toolbar menu clicks to onOptionsItemSelected.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.trello.rxlifecycle.FragmentEvent;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.rx.FragmentLifecycleProvider;

import rx.Observable;

public class BaseFragment extends Fragment implements FragmentLifecycleProvider {
    /**
     * BehaviorSubject keeps the most recent event, so a late subscriber still learns the current
     * lifecycle state at once.
     */
    private final rx.subjects.BehaviorSubject<FragmentEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();
    /**
     * Set true in onDetach and never reset in this class.
     */
    public boolean detached;

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        // onBackpressureBuffer queues events for slow subscribers instead of failing with a
        // backpressure error.
        return this.lifecycleSubject.asObservable().onBackpressureBuffer();
    }

    @Override public void startActivity(Intent intent) {
        // Marks the Intent with the launch extra, and an existing value for the key is left as it
        // is.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override public void startActivityForResult(Intent intent, int requestCode) {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        if (hasOptionsMenu()) {
            // Prefers a toolbar inside the fragment's own layout and falls back to the hosting
            // activity's toolbar. If neither exists, menu clicks are not wired.
            FLToolbar toolbar = (FLToolbar) view.findViewById(R.id.toolbar);
            if (toolbar == null) {
                toolbar = getFlipboardActivity().getToolbar();
            }
            if (toolbar != null) {
                toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem menuItem) {
                        return BaseFragment.this.onOptionsItemSelected(menuItem);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // DESTROY goes out before super, so subscribers bound to it react while the fragment is
        // still intact.
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
        FlipboardApplication.clearLeakWatches();
    }

    @Override
    public void onDetach() {
        this.detached = true;
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    public final FlipboardActivity getFlipboardActivity() {
        // Casts the host activity. It returns null when not attached and throws ClassCastException
        // if the host is not a FlipboardActivity.
        return (FlipboardActivity) getActivity();
    }
}
