/*
 * Shows a player screen for the song the shared audio manager is playing: artwork, title, artist,
 * author and service details, like and share buttons, and a seek bar with elapsed and remaining
 * labels. The activity registers with the audio manager in onCreate, and onNotify sends
 * player-state, song-change and error messages to methods that re-post themselves onto the main
 * thread before touching views. While playbackActive is true, a Timer polls duration and position
 * every 250 ms and posts label and seek-bar updates to the main thread. It also observes the
 * current primary feed item, so like state and the activity summary refresh when that item's
 * commentary changes. onDestroy removes both observers, and finish returns the accumulated active
 * time as a result extra.
 */
package flipboard.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.app.flipping.PageBitmap;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToggleImageButton;
import flipboard.gui.ProgressToast;
import flipboard.gui.ProvenanceFormatter;
import flipboard.gui.TextHost;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.audio.AudioStream;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerActivity extends FlipboardActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, HasCommentaryItem.CommentaryChangedObserver, Observer {

    /**
     * Fetched once at construction and may be null; onCreate finishes when it is null, and
     * onResume tries to fetch it again.
     */
    FLAudioManager audioManager;

    /**
     * Set true by showSong, the STARTED state and syncPlaybackControls, and set false only by
     * resetPlaybackUi. The polling task cancels its own timer when it sees false, and
     * onProgressChanged updates labels only while it is true.
     */
    boolean playbackActive;

    FLToggleImageButton playPauseButton;

    private ImageButton previousButton;
    private ImageButton nextButton;
    private View shareButton;
    FLChameleonImageView likeButton;
    private FLStaticTextView songTitleView;
    private FLStaticTextView songArtistView;
    private FLMediaView albumArtView;

    FLLabelTextView remainingLabel;
    FLLabelTextView progressLabel;
    FLBusyView loadingIndicator;
    SeekBar progressBar;
    /**
     * Holds at most one running timer; stopProgressTimer cancels it and sets it to null, so the
     * next start always builds a new one.
     */
    private Timer progressTimer;

    /**
     * The primary item of the manager's current feed item; this activity is registered as its
     * observer and must unregister before the field is replaced or cleared.
     */
    FeedItem primaryItem;

    public static Log log = FLAudioManager.log;

    public AudioPlayerActivity() {
        audioManager = manager.getAudioManager();
    }

    @Override
    public final void onNotify(Object s, final Object message, final Object value) {
        // The cast is unconditional, and what value holds depends on the message: for
        // PLAYERSTATE_CHANGED it is a PlayerState.
        FLAudioManager.AudioMessage msg = (FLAudioManager.AudioMessage) message;
        log.debug("notified in AudioPlayer with %s", msg);

        switch (msg) {
            case PLAYERSTATE_CHANGED:
                updatePlayerState((FLMediaPlayer.PlayerState) value);
                break;

            case AUDIO_BECAME_ACTIVE:
                // The UI is refreshed only when the service is still playing; otherwise the screen
                // closes.
                if (audioManager.isServicePlaying()) {
                    showSong(audioManager.getCurrentSong());
                    syncPlaybackControls();
                } else {
                    finish();
                }
                break;

            case SONG_CHANGED:
                onSongChanged();
                break;

            case PLAYER_ERROR:
                // Failure toasts appear only while the activity is resumed, and the offline
                // message is chosen when the network manager reports no connection.
                if (resumed) {
                    if (!NetworkManager.instance.isOnline()) {
                        ProgressToast.showFailure(this, getString(R.string.audio_error_message_check_internet_connection));
                    } else {
                        ProgressToast.showFailure(this, getString(R.string.audio_error_title_unable_to_play_item));
                    }
                }
                break;

            case AUDIO_BECAME_INACTIVE:
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                resetPlaybackUi();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (audioManager == null) {
            log.info("onCreate audioMgr null");
            finish();
        } else {
            gesturesEnabled = false;
            setContentView(R.layout.audio_player);

            songTitleView = (FLStaticTextView) findViewById(R.id.songTitle);
            songArtistView = (FLStaticTextView) findViewById(R.id.songArtist);
            albumArtView = (FLMediaView) findViewById(R.id.albumArt);
            playPauseButton = (FLToggleImageButton) findViewById(R.id.playPauseButton);
            previousButton = (ImageButton) findViewById(R.id.previousButton);
            nextButton = (ImageButton) findViewById(R.id.nextButton);
            remainingLabel = (FLLabelTextView) findViewById(R.id.remainingLabel);
            progressLabel = (FLLabelTextView) findViewById(R.id.progressLabel);
            progressBar = (SeekBar) findViewById(R.id.songProgressBar);
            loadingIndicator = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
            shareButton = findViewById(R.id.embed_share_button);
            likeButton = (FLChameleonImageView) findViewById(R.id.embed_like_button);

            // The seek bar stays disabled until startProgressTimer enables it; song changes and
            // resets disable it again.
            progressBar.setEnabled(false);
            progressBar.setOnSeekBarChangeListener(this);

            // Paired with removeObserver in onDestroy; without that removal the manager would keep
            // notifying a destroyed activity.
            audioManager.addObserver(this);

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If it's buffering from internet
                    if (loadingIndicator.getVisibility() == View.VISIBLE) {
                        audioManager.stopWithReason("inAppBufferButton");
                    } else if (playPauseButton.isChecked()) {
                        audioManager.pause("inAppPauseButton");
                        playPauseButton.setChecked(false);
                    } else {
                        // When no service is bound, playback is started by binding with the
                        // pending request tagged "play". If nothing is bound and there is no
                        // request, no call is made, yet the button is still checked. The checked
                        // state is set before the player confirms, and a later PLAYERSTATE_CHANGED
                        // message sets it to match.
                        if (!audioManager.isBound() && audioManager.request != null) {
                            audioManager.request.sourceTag = "play";
                            audioManager.bind(false);
                        } else if (audioManager.isBound()) {
                            audioManager.mediaPlayerService.resumeWithReason("inAppPlayButton");
                        }
                        playPauseButton.setChecked(true);
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is stopped before skipping so it does not keep showing the old
                    // song's position; the SONG_CHANGED message that follows resets the views.
                    stopProgressTimer();
                    audioManager.skipForward();
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopProgressTimer();
                    audioManager.skipBackward();
                }
            });

            // Makes the hardware volume keys adjust the music stream while this screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    private void showSong(AudioStream stream) {
        playbackActive = true;
        // Without an image URL the default album artwork is shown.
        if (stream.imageUrl != null) {
            ImageLoader.with(albumArtView.getContext()).load(stream.imageUrl).into(albumArtView);
        } else {
            albumArtView.setBitmap(R.drawable.audio_album_artwork_default);
        }
        songTitleView.setText(stream.title);
        songArtistView.setText(stream.artist);

        // Detaches from the previous item before the field is cleared, so only the current item
        // triggers onCommentaryChanged. When there is no current feed item the field stays null
        // and no item is observed.
        if (primaryItem != null) {
            primaryItem.removeObserver(this);
        }
        primaryItem = null;
        if (audioManager.getCurrentFeedItem() != null) {
            FeedItem originalItem = audioManager.getCurrentFeedItem();
            // Author, date, like and provenance details come from the primary item, while the
            // share button's state comes from the link-back item chosen below.
            primaryItem = originalItem.getPrimaryItem();

            ConfigService configService = null;
            if (primaryItem.service != null) {
                configService = manager.getConfigService(primaryItem.service);
            }

            // figure out which share buttons we should show
            FeedItem linkbackFeedItem = originalItem;

            // When the outer item has no audio URL but its first inline item does, that inline
            // item is used for the share-button check. For example, a wrapper item whose inline
            // item at index 0 holds the audio gives that inline item's canShareLink.
            if (originalItem.audioURL == null && originalItem.inlineItems != null && originalItem.inlineItems.size() > 0 && originalItem.inlineItems.get(0).audioURL != null){
                linkbackFeedItem = originalItem.inlineItems.get(0);
            }

            String authorImageURL = primaryItem.authorImage != null ? primaryItem.authorImage.getImage() : null;
            String userDisplayName = primaryItem.getAuthorDisplayName();
            String serviceIconURL = configService != null ? configService.icon32URL : null;
            // dateCreated is multiplied by 1000L to get milliseconds, and the long literal keeps
            // the product from overflowing int.
            CharSequence dateString = TimeFormatter.formatShortTimeAgo(this, primaryItem.dateCreated * 1000L, false);
            log.debug("item %s", linkbackFeedItem);
            log.debug("%s - %s - %s - %s - %s", authorImageURL, userDisplayName, serviceIconURL, null, dateString);

            ImageView userIconView = (ImageView) findViewById(R.id.status_author_icon);
            ImageLoader.with(this).circleCrop().load(authorImageURL).placeholder(R.drawable.avatar_default).into(userIconView);

            FLLabelTextView userNameView = (FLLabelTextView) findViewById(R.id.status_author);
            userNameView.setText(userDisplayName);
            userNameView.setTextColor(getResources().getColor(R.color.author_color_inverted));
            userNameView.setShadowLayer(0.01f, 0f, 2f, 0x66000000);

            FLMediaView serviceIconView = (FLMediaView) findViewById(R.id.service_icon);
            ImageLoader.with(this).load(serviceIconURL).into(serviceIconView);

            TextHost dateStringView = (TextHost) findViewById(R.id.status_age);
            // An empty age string hides the view with INVISIBLE, which still keeps its space in
            // the layout.
            if (dateString.length() > 0) {
                dateStringView.setText(dateString.toString());
                dateStringView.setTextColor(getResources().getColor(R.color.text_lightgray_inverted));
                dateStringView.setShadowLayer(0.01f, 0f, 2f, 0x66000000);
            } else {
                dateStringView.setVisibility(View.INVISIBLE);
            }

            if (likeButton != null) {
                if (primaryItem.canLike(configService)) {
                    // The item counts as liked only if the current user has an account for the
                    // item's service; otherwise the icon is chosen for the unliked state.
                    boolean isLiked = (FlipboardManager.instance.currentUser.getAccountByService(primaryItem.service) != null) ?
                            primaryItem.isLiked() : false;
                    likeButton.setImageResource(FlipboardUtil.getActionBarLikeIcon(configService,
                            isLiked));
                    refreshLikeState();
                    likeButton.setOnClickListener(this);
                    likeButton.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.GONE);
                }
            }

            if (shareButton != null) {
                if (linkbackFeedItem.canShareLink) {
                    shareButton.setOnClickListener(this);
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            }
            updateProvenance(primaryItem);

            primaryItem.addObserver(this);
            // When the item has no activity yet, initial data is fetched for the primary item of
            // every item in the current section; updates then arrive through onCommentaryChanged.
            if (!primaryItem.hasAnyActivity()) {
                if (audioManager.getCurrentSection() != null && audioManager.getCurrentSection().hasItems()) {
                    List<FeedItem> itemsToCheck = new ArrayList<FeedItem>();
                    for (FeedItem i : audioManager.getCurrentSection().items) {
                        itemsToCheck.add(i.getPrimaryItem());
                    }
                    manager.fetchInitialDataForItems(itemsToCheck);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both lookups are guarded because audioManager can be null if onCreate finished early.
        Section section = null;
        if (audioManager != null) {
            section = audioManager.getCurrentSection();
        }

        FeedItem linkbackFeedItem = null;
        if (audioManager != null) {
            linkbackFeedItem = audioManager.getCurrentFeedItem();
        }

        if (v == likeButton) {
            // The like is toggled on the primary item, and the ad metric values come from the
            // manager's current feed item.
            SocialHelper.toggleLike(primaryItem, this, section,
                    ((linkbackFeedItem != null) ? linkbackFeedItem.getAdMetricValues() : null));
        } else if (v == shareButton && linkbackFeedItem != null && section != null) {
            SocialHelper.shareToApps(this, linkbackFeedItem, section, "detail", null);
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int valueChangedMask) {
        FeedItem feedItem = null;
        if (item instanceof FeedItem) {
            feedItem = (FeedItem) item;
        }

        // Updates are ignored unless they are for the displayed primary item, matched by id.
        if (primaryItem != null && feedItem != null && feedItem.id != null && feedItem.id.equals(primaryItem.id)) {
            refreshLikeState();
            updateProvenance(feedItem);
        }
    }

    private void updateProvenance(FeedItem feedItem) {
        TextHost provenanceView = (TextHost) findViewById(R.id.provenance);
        // Provenance text is shown only when the item has activity and the built summary is not
        // empty; otherwise the view is hidden and its text cleared.
        if (feedItem.hasAnyActivity()) {
            final String activityString = ProvenanceFormatter.buildActivitySummary(this, feedItem);
            if (activityString != null && activityString.length() > 0) {
                provenanceView.setText(activityString);
                provenanceView.setVisibility(View.VISIBLE);
            } else {
                provenanceView.setVisibility(View.INVISIBLE);
                provenanceView.setText(null);
            }
        } else {
            provenanceView.setVisibility(View.INVISIBLE);
            provenanceView.setText(null);
        }
    }

    public void openSocialCard(View v) {
        // Comments open only when both a current feed item and a current section exist; otherwise
        // the tap does nothing.
        if (audioManager != null && audioManager.getCurrentFeedItem() != null && audioManager.getCurrentSection() != null) {
            SocialHelper.openComments(audioManager.getCurrentFeedItem(), audioManager.getCurrentSection(), this, "layout_item");
        }
    }

    private void refreshLikeState() {
        if (primaryItem != null) {
            // The like state is read and applied on the main thread through runOnMainThread.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    boolean isLiked = (FlipboardManager.instance.currentUser.getAccountByService(primaryItem.service) != null) ? primaryItem.isLiked() : false;
                    if (likeButton != null) {
                        likeButton.setChecked(isLiked);
                    }
                }
            });
        }
    }

    private void startProgressTimer() {
        // Enabling the bar here is what makes it draggable; every path that stops playback
        // disables it again.
        progressBar.setEnabled(true);

        // Make sure it's not running
        stopProgressTimer();

        if (progressTimer == null) {
            // The local copy lets the task cancel its own timer even after the field has been
            // cleared or replaced.
            final Timer timer = new Timer("audio-progress-bar");
            progressTimer = timer;

            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Stop polling once playback is no longer active
                    if (!playbackActive) {
                        timer.cancel();
                    } else {

                        // Duration and position rounded down to whole seconds
                        final long duration = (audioManager.getDuration() / 1000) * 1000;
                        final long position = (audioManager.getCurrentPosition() / 1000) * 1000;

                        manager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The position has to be in milliseconds
                                long timeRemaining = duration - position;
                                // A negative remaining time is clamped to zero before formatting.
                                remainingLabel.setText(Format.format("-%s", TimeFormatter.formatDuration((timeRemaining > 0L) ? timeRemaining : 0L)));
                                progressLabel.setText(TimeFormatter.formatDuration(position));
                                // The percentage is computed from whole seconds. For example, a
                                // position of 45,000 ms in 180,000 ms gives 45 / 180 * 100 = 25.
                                // With a zero duration the double division gives a non-finite
                                // result instead of throwing.
                                Double percentLeft = (double) ((int) (position / 1000L)) / ((int) (duration / 1000L)) * 100.0;
                                progressBar.setProgress(percentLeft.intValue());
                            }
                        });
                    }
                }

            }, 100L, 250L);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for timer-driven setProgress calls as well as drags, because fromUser is not
        // checked. The bar's progress is converted to a position using the duration, and both
        // labels are recomputed from it.
        if (playbackActive) {
            int duration = audioManager.getDuration();
            int position = TimeFormatter.scaleToPercent(seekBar.getProgress(), duration);
            progressLabel.setText(TimeFormatter.formatDuration(position));
            remainingLabel.setText(Format.format("-%s", TimeFormatter.formatDuration(duration - position)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling is stopped while the user drags, so timer ticks do not move the thumb away from
        // the finger.
        stopProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopProgressTimer();
        int duration = audioManager.getDuration();
        int position = TimeFormatter.scaleToPercent(seekBar.getProgress(), duration);
        // A seek happens only when the manager reports the player is ready and the service has a
        // player; the timer restarts in any case.
        if (audioManager.isPlayerReady()) {
            MediaPlayerService playerService = audioManager.mediaPlayerService;
            if (playerService.player != null) {
                playerService.player.seekTo(position);
            }
        }
        startProgressTimer();
    }


    final void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }


    private void resetProgressViews() {
        progressBar.setProgress(0);
        progressLabel.setText(TimeFormatter.formatDuration(0L));
        remainingLabel.setText(Format.format("-%s", TimeFormatter.formatDuration(0L)));
    }

    /**
     * Resets the progress views and rebuilds the player with the new song's info,
     * showing the loading spinner until playback starts.
     */
    final void onSongChanged() {
        // Called from the audio manager's notifications, which may come from another thread, so it
        // re-posts itself to the main thread before touching views.
        if (!manager.isOnMainThread()) {
            manager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSongChanged();
                }
            });
        } else {
            stopProgressTimer();
            resetProgressViews();
            progressBar.setEnabled(false);
            showSong(audioManager.getCurrentSong());

            // The spinner replaces the play button until a STARTED or PAUSED state swaps them
            // back.
            DisplayUtil.setVisibility(loadingIndicator, View.VISIBLE);
            DisplayUtil.setVisibility(playPauseButton, View.GONE);
        }
    }

    /**
     * Updates the audio player's controls to reflect the given playback state.
     *
     * @param state the current state of the player according to the mediaplayerservice/audiomanager
     */
    private void updatePlayerState(final FLMediaPlayer.PlayerState state) {
        if (!manager.isOnMainThread()) {
            manager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayerState(state);
                }
            });
        } else {

            switch (state) {
                // PREPARED changes nothing. EMPTY, STOPPED and every state without its own case
                // reset the whole UI.
                case PREPARED:
                    break;
                case STARTED:
                    // playbackActive must be true before the timer starts; otherwise the first
                    // tick would see false and cancel the new timer.
                    playbackActive = true;
                    startProgressTimer();
                    DisplayUtil.setVisibility(loadingIndicator, View.GONE);
                    DisplayUtil.setVisibility(playPauseButton, View.VISIBLE);
                    playPauseButton.setChecked(true);
                    break;
                case PAUSED:
                    DisplayUtil.setVisibility(loadingIndicator, View.GONE);
                    DisplayUtil.setVisibility(playPauseButton, View.VISIBLE);
                    playPauseButton.setChecked(false);
                    break;

                case EMPTY:
                    resetPlaybackUi();
                    break;
                case STOPPED:
                    resetPlaybackUi();
                    break;

                default:
                    resetPlaybackUi();
                    break;
            }
        }
    }

    /**
     * Reset the controls based on the playback actually stopping.
     * This will turn off the loading spinner, make the playbutton default, and reset the progress bar
     */
    public final void resetPlaybackUi() {
        if (!manager.isOnMainThread()) {
            manager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resetPlaybackUi();
                }
            });
        } else {
            // Clearing the flag also makes any polling task that still runs cancel its own timer
            // on its next tick.
            playbackActive = false;
            stopProgressTimer();

            resetProgressViews();
            playPauseButton.setChecked(false);
            progressBar.setEnabled(false);

            DisplayUtil.setVisibility(loadingIndicator, View.GONE);
            DisplayUtil.setVisibility(playPauseButton, View.VISIBLE);
        }
    }

    public void clickedOutside(View v) {
        // Closes with a fade-out and no enter animation, the same transition onBackPressedDone
        // uses.
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected final void onBackPressedDone() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("onResume audioMgr %s", audioManager);
        if (audioManager == null) {
            // The manager may have been null at construction, so it is fetched again; if it is
            // still null the screen closes.
            audioManager = manager.getAudioManager();
            if (audioManager == null) {
                finish();
                return;
            }
        }

        // Views are refreshed only while the service is playing; otherwise they keep their current
        // state.
        if (audioManager.isServicePlaying()) {
            showSong(audioManager.getCurrentSong());
            syncPlaybackControls();
        }

        HintManager.instance.logLocalAction("usedAudioControls");
    }

    /**
     * Sets the playback control based on the current state of the player service.
     */
    private void syncPlaybackControls() {
        // The button follows the manager's isPlaying. If that is false, the bound service's player
        // is checked directly. If neither is playing, the controls are reset (with the spinner
        // shown when buffering) only while the service is active, and the method returns without
        // starting the timer. Otherwise polling starts and playbackActive is set.
        playPauseButton.setChecked(audioManager.isPlaying());
        if (!audioManager.isPlaying()) {
            // If the player is not playing anything according to the remote player, reset everything
            boolean playerIsRunning = false;
            if (audioManager.isBound()) {
                if (audioManager.mediaPlayerService.player != null) {
                    playerIsRunning = audioManager.mediaPlayerService.player.isPlaying();
                }
            }

            if (!playerIsRunning) {
                if (audioManager.isServicePlaying()) {
                    progressBar.setEnabled(false);
                    DisplayUtil.setVisibility(loadingIndicator, View.GONE);
                    DisplayUtil.setVisibility(playPauseButton, View.VISIBLE);
                    resetProgressViews();

                    if (audioManager.isBuffering()) {
                        DisplayUtil.setVisibility(loadingIndicator, View.VISIBLE);
                        DisplayUtil.setVisibility(playPauseButton, View.GONE);
                    }
                }
                return;
            }
        }

        // Start the progress timer
        startProgressTimer();
        playbackActive = true;
    }

    @Override
    protected void onDestroy() {
        log.info("audioPlayerActivity being destroyed");
        super.onDestroy();
        // Stops polling and detaches from both the audio manager and the observed feed item.
        stopProgressTimer();
        if (audioManager != null) {
            audioManager.removeObserver(this);
        }
        if (primaryItem != null) {
            primaryItem.removeObserver(this);
        }
        primaryItem = null;
    }

    @Override
    public final PageBitmap getFlipTransition() {
        // Returns no page bitmap for the flip transition.
        return null;
    }

    @Override
    public final String getScreenName() {
        return "audio_player";
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Adds the time since the last resume when resumeTime is set. For example, activeTime of
        // 30,000 ms plus 5,000 ms since resuming returns 35,000 ms.
        long activeDurationInMillis = activeTime;
        if (resumeTime > 0) {
            activeDurationInMillis += System.currentTimeMillis() - resumeTime;
        }
        intent.putExtra("extra_result_active_time", activeDurationInMillis);
        setResult(RESULT_OK, intent);
        super.finish();
    }


}
