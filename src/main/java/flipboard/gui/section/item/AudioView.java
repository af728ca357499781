/*
 * Feed item view for an audio entry that shows title, duration, source, a blurred copy of the
 * artwork as background and a play/pause overlay kept in step with the shared FLAudioManager. bind
 * fills the views and starts the blur chain, AudioView$2 then AudioView$1. While attached, the
 * view observes the audio manager, and each notification posts AudioView$3 to refresh the icon;
 * updateUI posts AudioView$5 for states reported by the section screen. audioState records what
 * the view shows and drives the tap handler AudioView$4, and unless interactive, onMeasure may
 * stretch the view to the screen height.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observer;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AudioView extends LinearLayout implements PostItemHolder, Observer {

    /**
     * Shares the audio manager's logger, so messages from this view and its helper classes land in
     * the same log.
     */
    public static Log log = FLAudioManager.log;

    /**
     * Process-wide singleton captured at construction; used to reach the audio manager and to post
     * work to the main thread.
     */
    public final FlipboardManager flipboardManager = FlipboardManager.instance;

    @Bind(R.id.item_title)
    public FLTextView titleView;
    @Bind(R.id.item_duration)
    public FLTextView durationView;
    @Bind(R.id.item_subtitle)
    public FLTextView subtitleView;
    @Bind(R.id.item_image)
    public FLMediaView imageView;
    @Bind(R.id.item_action_bar)
    public ItemActionBar itemActionBar;
    @Bind(R.id.attribution_service)
    public AttributionServiceInfo attributionService;
    @Bind(R.id.audio_item_center_container)
    public ViewGroup centerContainer;
    @Bind(R.id.content_container)
    public LinearLayout contentContainer;
    @Bind(R.id.item_play_overlay)
    public ImageView playOverlay;

    /**
     * Taken from flipboardManager in onFinishInflate and read by the tap handler, which does
     * nothing while it is null.
     */
    FLAudioManager audioManager;
    /**
     * 0 means not yet computed; onMeasure then fills it once from the screen height minus vertical
     * padding. It is public, so a caller can preset it.
     */
    public int screenHeight;
    /**
     * item and section are set by bind and read by the helper classes; both are null until bind
     * runs.
     */
    FeedItem item;
    Section section;
    /**
     * Last state the overlay was set to show, written by AudioView$3 and AudioView$5 and read by
     * AudioView$4; starts as NOT_PLAYING.
     */
    FLAudioManager.AudioState audioState = FLAudioManager.AudioState.NOT_PLAYING;
    /**
     * Created by AudioView$5 on the first BUFFERING report and null until then, so each use checks
     * for null.
     */
    public FLBusyView busyView;

    /**
     * When set, the play overlay handles taps and the height is not stretched to the screen.
     */
    public boolean interactive = false;

    public AudioView(Context context) {
        super(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come before anything touches the @Bind fields; bind and onMeasure rely on
        // them being set.
        ButterKnife.bind(this);
        audioManager = flipboardManager.getAudioManager();
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        titleView.setText(item.title);

        // duration is cast to whole seconds, so anything under one second formats as 00:00 and
        // hides the label; e.g. 125 shows as 02:05.
        String durationString = DateUtils.formatElapsedTime((int) item.duration).toString();
        if (!durationString.equals("00:00")) {
            durationView.setText(DateUtils.formatElapsedTime((int) item.duration));
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.GONE);
        }

        // fall back to black, in case we don't find any image
        setBackgroundColor(getResources().getColor(R.color.true_black));
        Image image = item.getImage();
        // Without an image the background stays black and the blur chain never starts.
        if (image != null) {
            // The blur runs on the scheduler from Schedulers.computation(), then the result is delivered on the main
            // thread and is tied to this view's lifecycle, so a detached view never gets the
            // background.
            ImageLoader.with(getContext()).load(image).observeInto(imageView).observeOn(Schedulers.computation()).map(new AudioView$2(this)).observeOn(AndroidSchedulers.mainThread()).compose(RxLifecycle.bindView(this)).subscribe(new AudioView$1(this));
        }

        // A null attribution source hides the subtitle row entirely instead of leaving an empty
        // line.
        String subtitle = CoverUtils.getAttributionSource(item);
        if (subtitle != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        attributionService.bindItem(section, item);
        attributionService.setCaretEnabled(!item.hideCaretIcon);
        attributionService.setInverted(true);
        itemActionBar.setInverted(true);
        itemActionBar.setItem(section, item);

        // show pause when this item is the one currently playing, play otherwise
        FLAudioManager am = flipboardManager.getAudioManager();
        boolean thisFeedItemIsPlaying = item.equals(am.getCurrentFeedItem()) && am.isPlaying();
        playOverlay.setImageResource(thisFeedItemIsPlaying ? R.drawable.audio_pause_button_inverted : R.drawable.audio_play_button_inverted);

        // The tap listener is attached only here, so interactive has to be set before bind;
        // setting it afterwards adds no tap handling until the next bind.
        if (interactive) {
            playOverlay.setOnClickListener(new AudioView$4(this));
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int id) {
        // Only id 0 maps to a control, the action bar's view for that id; every other id gives
        // null.
        switch (id) {
            case 0:
                return itemActionBar.getActionView(id);
        }
        return null;
    }

    @Override
    public final void setButtonClickListener(int id, View.OnClickListener listener) {
        View v = this.getButtonView(id);
        // Ids with no view are ignored silently.
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // we observe the audio manager, and update our buttons accordingly
        flipboardManager.getAudioManager().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so a detached view stops receiving
        // audio updates.
        flipboardManager.getAudioManager().removeObserver(this);
    }

    @Override
    public final void onNotify(Object observed, Object data, Object arg) {
        // called whenever the observed audio manager posts a status update
        FLAudioManager manager = (FLAudioManager) observed;
        // The notification data is ignored; AudioView$3 reads the state straight from the manager
        // once it runs on the main thread.
        flipboardManager.postToMainThread(new AudioView$3(this, manager));
    }

    /**
     * Shows the playback state that the section screen reports for an item, on the main thread.
     */
    public final void updateUI(FeedItem feedItem, FLAudioManager.AudioState state) {
        // The update runs later on the main thread, alongside the AudioView$3 updates, so both
        // writers of audioState run on the same thread.
        flipboardManager.postToMainThread(new AudioView$5(this, feedItem, state));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the children so their heights are available below; unless
        // interactive, the height is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (interactive) {
            return;
        }

        if (screenHeight == 0) {
            // Computed only once, so later padding changes are not reflected unless screenHeight
            // is reset to 0.
            screenHeight = DisplayUtil.getScreenHeight() - getPaddingTop() - getPaddingBottom();
        }

        // stretch to the screen height when the content already fills at least 70% of it
        int measuredContentHeight = contentContainer.getMeasuredHeight() + itemActionBar.getMeasuredHeight() + attributionService.getMeasuredHeight();
        float heightRatio = (float) (measuredContentHeight) / (float) screenHeight;
        // Example: screenHeight 1000 and content 750 give 0.75, so the view takes 1000; content
        // 600 gives 0.6 and keeps 600; content 1200 exceeds the screen and keeps 1200.
        boolean useScreenHeight = measuredContentHeight <= screenHeight && heightRatio >= 0.7;

        // The width from the first pass is kept; only the height changes.
        setMeasuredDimension(getMeasuredWidth(), useScreenHeight ? screenHeight : measuredContentHeight);
    }

}
