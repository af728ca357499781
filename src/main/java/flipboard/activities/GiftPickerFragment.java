/*
 * Fragment that hosts a GiftPickerView, where the user picks either a share target or a magazine.
 * On creation it logs an enter usage event and adds one to a display counter in shared
 * preferences, which shouldShowBanner compares against a configured maximum. Building the view
 * starts a download of a personas JSON file off the main thread, parses it on the main thread and
 * hands the personas to the picker. Any failure shows a toast and finishes the host activity. On
 * destruction it logs an exit event describing what, if anything, was picked.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.squareup.okhttp.ResponseBody;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.gui.GiftPickerView;
import flipboard.json.JsonUtils;
import flipboard.model.GiftOfFlipboardPersonas;
import flipboard.service.ApiService;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;

import retrofit.Response;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public final class GiftPickerFragment extends BaseFragment {
    private String navFrom;
    String targetId;
    boolean selected;
    GiftPickerView picker;

    /**
     * onCreate calls getString on getArguments() directly, so the fragment has to be built by this
     * factory or otherwise carry this argument bundle.
     */
    public static GiftPickerFragment newInstance(String navFrom) {
        GiftPickerFragment fragment = new GiftPickerFragment();
        Bundle args = new Bundle(1);
        args.putString("argument_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        navFrom = arguments.getString("argument_nav_from");
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.gift_picker)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();

        SharedPreferences prefs = FlipboardManager.instance.preferences;
        // Each onCreate adds one to this count. For example, with a configured maximum of 3, the
        // banner stops showing once the picker has been created three times.
        int numTimesDisplayed = prefs.getInt("pref_num_times_gift_picker_displayed", 0);
        prefs.edit().putInt("pref_num_times_gift_picker_displayed", numTimesDisplayed + 1).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A share-target pick sets selected and keeps the target app's package name for the exit
        // event.
        picker = new GiftPickerView(getContext(), new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo item) {
                selected = true;
                targetId = item.componentName.getPackageName();
                // Picking a share target drops any selected magazine
                if (picker.selectedMagazine != null && picker.selectedMagazine.isSelected) {
                    picker.magazineGridComponent.clearSelection();
                    picker.updateBottomBarVisibility();
                    picker.selectedMagazine = null;
                }
            }
        });
        // The subscription is dropped at the DESTROY event, so the callbacks below do not run on a
        // destroyed fragment. The request runs on the io scheduler, and results arrive on the main
        // thread.
        Observable<Response<ResponseBody>> observable = ApiService.fetchPublicURI("gift-of-flipboard-personas.json", null, null)
                .compose(RxLifecycle.bindUntilFragmentEvent(lifecycle(), FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new SimpleSubscriber<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                // Any exception while reading the body, parsing it or setting personas is handled
                // like a failed request.
                try {
                    GiftOfFlipboardPersonas giftOfFlipboardPersonas = JsonUtils.fromJson(response.body().byteStream(), GiftOfFlipboardPersonas.class);
                    picker.setPersonas(giftOfFlipboardPersonas.personas);
                } catch (Exception e) {
                    if (FlipboardManager.instance.isDebug) {
                        e.printStackTrace();
                    }
                    showErrorAndFinish(R.string.compose_url_shorten_error);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (e instanceof Flap.ServiceDownForMaintenanceException) {
                    showErrorAndFinish(R.string.under_construction_msg);
                } else {
                    showErrorAndFinish(R.string.compose_url_shorten_error);
                }
            }
            private void showErrorAndFinish(int messageId) {
                // getActivity() returns null once the fragment is detached, and then nothing is
                // shown. Otherwise the host is cast to FlipboardActivity.
                FlipboardActivity act = (FlipboardActivity) getActivity();
                if (act != null) {
                    final String message = act.getString(messageId);
                    act.getToast().showWithIcon(R.drawable.progress_fail, message);
                    act.finish();
                }
            }
        });
        return picker;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // picker is null if onCreateView never ran, and then no exit event is sent.
        if (picker != null) {
            UsageEvent eventPick = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.gift_picker);
            // The method is only reported while a magazine is still selected; a share target pick
            // clears selectedMagazine to null while setting selected.
            if (selected && picker.selectedMagazine != null) {
                eventPick.set(UsageEvent.CommonEventData.method, picker.selectedMagazine.title);
            }
            if (targetId != null) {
                eventPick.set(UsageEvent.CommonEventData.target_id, targetId);
            }
            // success is 1 only if the intent-picked callback ran during this fragment's life.
            eventPick.set(UsageEvent.CommonEventData.success, selected ? 1 : 0).submit();
        }
    }

    /**
     * All four must hold: the topic picker check passes, the gift send flow is enabled, the user
     * has not closed the banner, and the picker has been shown fewer times than the configured
     * maximum. For example, a count of 2 against a maximum of 3 passes.
     */
    public static boolean shouldShowBanner() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        int maxTimesToShowBanner = flipboardManager.getConfigSetting().NumberOfTimesToShowGiftOfFlipboardNotificationsBanner;
        return flipboardManager.shouldShowTopicPicker()
                && flipboardManager.getConfigSetting().EnableGiftOfFlipboardSendFlow
                && !flipboardManager.preferences.getBoolean("pref_user_closed_gift_banner", false)
                && flipboardManager.preferences.getInt("pref_num_times_gift_picker_displayed", 0) < maxTimesToShowBanner;
    }
}
