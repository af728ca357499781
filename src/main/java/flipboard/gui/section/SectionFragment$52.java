/*
 * Turns each audio manager message into an AudioState and passes it, with the current feed item,
 * to every page view in the flip view. A player state change maps PREPARED to buffering and
 * STARTED to playing. A song change means buffering, while an error or an unreachable service
 * means not playing. Becoming active or inactive also switches the activity's volume-control
 * stream and posts a scrubber update to the main thread.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.FlipChildView;
import flipboard.gui.ProgressToast;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.toolbox.Observer;

public final class SectionFragment$52
  implements Observer
{
  final SectionFragment fragment;
  
  public SectionFragment$52(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  // Maps audio events to a playback state and pushes it to every page view.
  @Override
  public final void onNotify(Object sender, Object event, Object data)
  {
    FLAudioManager.AudioMessage message = (FLAudioManager.AudioMessage)event;
    Context activity = fragment.getActivity();
    // NOT_PLAYING is kept for any message that sets no state of its own, including
    // AUDIO_BECAME_INACTIVE and the default case.
    FLAudioManager.AudioState state = FLAudioManager.AudioState.NOT_PLAYING;
    switch (message)
    {
    case PLAYERSTATE_CHANGED:
      {
        FLMediaPlayer.PlayerState playerState = (FLMediaPlayer.PlayerState)data;
        switch (playerState)
        {
        case PREPARED:
          state = FLAudioManager.AudioState.BUFFERING;
          break;
        case STARTED:
          state = FLAudioManager.AudioState.PLAYING;
          break;
        // Any other player state counts as not playing.
        default:
          state = FLAudioManager.AudioState.NOT_PLAYING;
          break;
        }
        break;
      }
    case SONG_CHANGED:
      state = FLAudioManager.AudioState.BUFFERING;
      break;
    case PLAYER_ERROR:
      // A failure toast appears only when the host is a resumed FlipboardActivity. Its text
      // depends on whether the network is online.
      if ((activity instanceof FlipboardActivity))
      {
        FlipboardActivity flipboardActivity = (FlipboardActivity)activity;
        if (flipboardActivity.resumed)
        {
          if (!NetworkManager.instance.isOnline()) {
            ProgressToast.showFailure(flipboardActivity, activity.getString(R.string.audio_error_message_check_internet_connection));
          } else {
            ProgressToast.showFailure(flipboardActivity, activity.getString(R.string.audio_error_title_unable_to_play_item));
          }
        }
      }
      state = FLAudioManager.AudioState.NOT_PLAYING;
      break;
    case MEDIAPLAYERSERVICE_UNREACHABLE:
      state = FLAudioManager.AudioState.NOT_PLAYING;
      break;
    // Volume keys go to the music stream while audio is active. The cast needs the host to be a
    // FlipboardActivity.
    case AUDIO_BECAME_ACTIVE:
      ((FlipboardActivity)activity).setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // Here the state becomes BUFFERING only if the service is bound and buffering; otherwise it
      // stays NOT_PLAYING.
      state = (fragment.audioManager.isBound()) && (fragment.audioManager.isBuffering()) ? FLAudioManager.AudioState.BUFFERING : state;
      fragment.flipboardManager.runOnMainThread(new SectionFragment$52$1(this));
      break;
    // USE_DEFAULT_STREAM_TYPE hands the volume keys back to the default stream, undoing the
    // STREAM_MUSIC choice made when audio became active.
    case AUDIO_BECAME_INACTIVE:
      ((FlipboardActivity)activity).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
      fragment.flipboardManager.runOnMainThread(new SectionFragment$52$2(this));
      break;
    default:
      break;
    }
    // Page views are updated for every message, even one that only switches the stream; a null
    // flip view skips this step.
    if (fragment.flipView != null) {
      for (FlipChildView childView : fragment.flipView.getFlippableViews())
      {
        SectionPageView pageView = (SectionPageView)childView.getChild();
        if (pageView != null) {
          pageView.updateAudioState(state, fragment.audioManager.getCurrentFeedItem());
        }
      }
    }
  }
}
