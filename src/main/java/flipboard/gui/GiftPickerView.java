/*
 * Shows a grid of magazines, lets the user pick one, and shares a shortened gift link to it. Grid
 * selections arrive in onMagazineSelected, which keeps selectedMagazine and slides the bottom bar
 * in or out through updateBottomBarVisibility. A tap on the bar runs sendGift. sendGift either
 * reuses a link cached in sourceUrls or asks the API for a shortened link carrying sharer and
 * cover context. addGiftItem then caches the link, builds a "gift" FeedItem and hands it to
 * SocialHelper for sharing. Layout stacks the ribbon, title, description and grid vertically and
 * pins the bar to the bottom.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.MagazineGridListener;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.Account;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.SocialHelper;
import flipboard.util.UrlLinkHandler;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GiftPickerView extends FLViewGroup implements MagazineGridListener {
    @Bind(R.id.gift_ribbon) View ribbonView;
    @Bind(R.id.gift_title) View titleTextView;
    @Bind(R.id.gift_description) View descriptionTextView;
    @Bind(R.id.gift_grid) FLDynamicGridView gridView;
    @Bind(R.id.gift_bottom_bar) View bottomBar;
    @BindDimen(R.dimen.topic_picker_bottom_bar_height) int bottomBarHeight;

    public Magazine selectedMagazine;
    public MagazineGridComponent magazineGridComponent;
    /**
     * Passed through to SocialHelper.shareToApps. Only the two-argument constructor sets it; views
     * built from XML leave it null.
     */
    com.flipboard.bottomsheet.commons.IntentPickerSheetView.OnIntentPickedListener bottomSheetLayout;
    ArrayMap<String, String> sourceUrls;

    public GiftPickerView(Context context, com.flipboard.bottomsheet.commons.IntentPickerSheetView.OnIntentPickedListener bottomSheetLayout) {
        super(context);
        this.bottomSheetLayout = bottomSheetLayout;
        initViews();
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * ButterKnife.bind must follow the inflate, because the bound children exist only after it.
     * The grid component's listener is set to this view so taps reach onMagazineSelected.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_picker_view, this);
        ButterKnife.bind(this);
        magazineGridComponent = new MagazineGridComponent(gridView);
        magazineGridComponent.listener = this;
        // Cache of shortened gift links, keyed by magazine remote id, so a repeated send skips the
        // network call.
        sourceUrls = new ArrayMap<>(3);
        // The bar starts shifted down by its own height, so it is off-screen until a magazine is
        // selected. updateBottomBarVisibility animates translationY between bottomBarHeight and 0.
        bottomBar.setTranslationY(bottomBarHeight);
    }


    /**
     * The grid gets exactly the height left after the ribbon, title and description. For example,
     * height 1000 with those three totalling 300 including margins gives a grid of exactly 700.
     * The bottom bar is not subtracted because it overlaps the grid; grid bottom padding makes
     * room for it instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        measureChildView(ribbonView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(descriptionTextView, widthMeasureSpec, heightMeasureSpec);
        int gridHeight = height - getTotalHeightWithMargins(titleTextView, descriptionTextView, ribbonView);
        measureChildView(gridView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        measureChildView(bottomBar, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * curTop advances by the amount each layoutBelowTop call returns, so the children stack in the
     * order shown. The bar is placed with layoutAboveBottom rather than stacked.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int right = r - l - paddingRight;
        int curTop = getPaddingTop();

        // lay out the ribbon first
        curTop += layoutBelowTop(ribbonView, curTop, paddingLeft, right, Gravity.CENTER);
        // lay out the list title
        curTop += layoutBelowTop(titleTextView, curTop, paddingLeft, right, Gravity.CENTER);
        // lay out the list description
        curTop += layoutBelowTop(descriptionTextView, curTop, paddingLeft, right, Gravity.CENTER);
        // lay out the grid
        curTop += layoutBelowTop(gridView, curTop, paddingLeft, right, Gravity.CENTER);
        // lay out the button bar at the bottom
        layoutAboveBottom(bottomBar, curTop, paddingLeft, right, Gravity.CENTER);
    }

    /**
     * Does nothing if the grid component has not been created.
     */
    public void setPersonas(List<Magazine> personas) {
        if (magazineGridComponent != null) {
            magazineGridComponent.setMagazines(personas, false, true);
        }
    }

    /**
     * With nothing selected, the tapped magazine becomes the selection and the bar is updated.
     * Tapping the same instance again (compared by reference) clears the selection and updates the
     * bar. Tapping a different magazine only switches the selection and leaves the bar as it is.
     */
    @Override
    public final void onMagazineSelected(Magazine magazine) {
        if (selectedMagazine == null) {
            selectedMagazine = magazine;
            updateBottomBarVisibility();
        } else {
            if (selectedMagazine == magazine) {
                selectedMagazine = null;
                updateBottomBarVisibility();
            } else {
                selectedMagazine = magazine;
            }
        }
    }

    /**
     * Left empty, so creating a magazine from this grid has no effect.
     */
    @Override
    public final void onCreateNewMagazine() {
    }

    /**
     * Does nothing unless a magazine is selected and the current user has a "flipboard" account.
     */
    @OnClick(R.id.oauth_button_bar_ok) public void sendGift() {
        Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
        if (selectedMagazine != null && account != null) {
            // A cached link skips the network call and goes straight to sharing.
            if (sourceUrls.containsKey(selectedMagazine.remoteid)) {
                addGiftItem(selectedMagazine, sourceUrls.get(selectedMagazine.remoteid));
            } else {
                // The magazine and its id are copied to finals before the request, so the callback
                // shares the magazine that was selected when the send began, even if the selection
                // changes meanwhile.
                final Magazine magazine = selectedMagazine;
                final String selectedMagazineRemoteId = selectedMagazine.remoteid;
                String coverImageURL = selectedMagazine.giftCoverImageURL;
                List<String> topicTags = selectedMagazine.coverTopics;
                // These context entries are attached to the shortened link: the sharer's screen
                // name, id, display name and avatar, the cover image and the cover topics joined
                // with commas.
                ArrayMap<String, String> params = new ArrayMap<>(5);
                UrlLinkHandler.putContext(params, "sharer_username", account.userService.screenname);
                UrlLinkHandler.putContext(params, "sharer_id", account.userService.userid);
                UrlLinkHandler.putContext(params, "sharer_name", account.getName());
                UrlLinkHandler.putContext(params, "sharer_avatar_url", account.userService.getProfileImage());
                UrlLinkHandler.putContext(params, "cover_image_url", coverImageURL);
                UrlLinkHandler.putContext(params, "topic_tags", TextUtils.join(",", topicTags));
                // The request runs on the io scheduler and delivers on the main thread.
                // RxLifecycle.bindView ends the stream when this view detaches. Sharing happens in
                // doOnNext only when response.success is true; an unsuccessful response produces
                // no share and no message.
                ApiService.getClient().shortenWithIntent("gift_of_flipboard", selectedMagazineRemoteId, null, null, params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycle.bindView(this))
                        .doOnNext(new Action1<ShortenURLResponse>() {
                            @Override
                            public void call(ShortenURLResponse response) {
                                if (response.success) {
                                    addGiftItem(magazine, response.result);
                                }
                            }
                        }).subscribe(new SimpleSubscriber<ShortenURLResponse>() {
                    // On error, a failure toast is shown only when the view's context is a
                    // FlipboardActivity; any other context gets no message.
                    @Override
                    public void onError(Throwable error) {
                        FlipboardActivity activity = GiftPickerView.this.getContext() instanceof FlipboardActivity ?
                                (FlipboardActivity) GiftPickerView.this.getContext() : null;
                        if (activity != null) {
                            ProgressToast.showFailure(activity, activity.getString(R.string.compose_url_shorten_error));
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches the link before sharing, so later sends of this magazine reuse it. The author name falls
     * back to a string resource when there is no account or no name.
     */
    private void addGiftItem(Magazine magazine, String url) {
        sourceUrls.put(magazine.remoteid, url);
        FeedItem item = new FeedItem();
        item.type = "gift";
        item.sourceURL = url;
        item.image = magazine.image;
        item.title = magazine.title;
        Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
        if (account != null && account.getName() != null) {
            item.authorDisplayName = account.getName();
        } else {
            item.authorDisplayName = getResources().getString(R.string.friends_section_name);
        }
        FlipboardActivity activity = (FlipboardActivity) getContext();
        if (activity != null) {
            SocialHelper.shareToApps(activity, item, null, null, bottomSheetLayout);
        }
    }

    /**
     * The bar hides when nothing is selected or the selected magazine's isSelected flag is false,
     * and shows otherwise. Both directions run a 200 ms eased slide. When hiding, the grid's
     * bottom padding is removed at the start and the bar becomes GONE at the end. When showing,
     * the bar becomes VISIBLE at the start and the grid gains bottomBarHeight of bottom padding at
     * the end, so the last grid row can scroll clear of the bar.
     */
    public final void updateBottomBarVisibility() {
        if (selectedMagazine == null || !selectedMagazine.isSelected) {
            bottomBar.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(bottomBarHeight).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            gridView.setPadding(0,0,0,0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            bottomBar.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(0).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            gridView.setPadding(0,0,0,bottomBarHeight);
                        }
                    });
        }
    }
}
