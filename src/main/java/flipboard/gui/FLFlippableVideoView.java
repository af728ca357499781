/*
 * Plays a local video file on a TextureView inside a frame layout and takes part in page flipping.
 * A MediaPlayer is built only once a surface exists and a file that exists is set, so prepare is
 * called both from setVideoFile and from the surface callback. Preparation is asynchronous; the
 * prepared callback measures the aspect ratio, applies the scale transform and looping, and starts
 * playback when autoPlay is on and the view is on flip layer 0. Each state change is stored in
 * playbackState and emitted as a VideoMessage through the state subject. Flip notifications pause
 * playback, and while a flip runs, onDraw paints a captured frame of the texture onto the view's
 * canvas.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import flipboard.app.Styleables;
import flipboard.app.flipping.Flippable;
import flipboard.app.flipping.FlipChildView;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlipUtil.FlippingMessages;
import flipboard.app.flipping.PageBitmap;
import flipboard.app.flipping.ScreenshotPool;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.StateSubject;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;

import io.sweers.barber.Barber;

import java.io.File;
import java.io.IOException;

public class FLFlippableVideoView extends FrameLayout implements Flippable, Observer {
	/**
	 * Kinds of state change sent to observers; playbackState holds the matching number.
	 */
	public enum Message {
		Preparing,
		Prepared,
		Playing,
		Paused,
		Stopped,
		Completed,
		Error
	}


	private File videoFile;

	/**
	 * Receives one message per state change; getVideoStateObservable exposes it to subscribers.
	 */
	StateSubject<VideoMessage, Message> stateSubject = new StateSubject<>();

	boolean cropToFit = false;  //for scale center crop
	boolean autoPlay = false;
	boolean looping = false;
	boolean muted = false;
	Surface surface = null;
	private Matrix transform = new Matrix();
	MediaPlayer mediaPlayer = null;
	/**
	 * Zero means no session yet; the first player's session id is then reused by every later
	 * player.
	 */
	private int audioSessionId = 0;
	private TextureView textureView;
	/**
	 * Both are reused by onDraw so no objects are allocated per frame.
	 */
	private Rect visibleRect = new Rect();
	private Paint paint = new Paint();

	/**
	 * 视频播放状态
	 * Error		 -1
	 * Uninitialized 0
	 * Preparing	 1
	 * Prepared		 2
	 * Playing		 3
	 * Paused		 4
	 * Stopped		 5
	 * Completed	 6
	 */
	int playbackState;
	/**
	 * Width divided by height: 0 before the player reports a size, and 1 when the reported size is
	 * zero.
	 */
	private float videoAspectRatio;

	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			// Preparing here covers a file that was set before the texture existed.
			surface = new Surface(surfaceTexture);
			prepare();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			// Returning true lets the texture view release the texture; the player goes too,
			// because its surface is gone.
			surface = null;
			releasePlayer();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

		}
	};

	private boolean flipping;
	private boolean flipStarted;
	/**
	 * Flip layer from setFlipActive; only layer 0 auto-plays or is paused when a flip starts.
	 */
	int flipState;

	@Override public void onNotify(Object sender, Object what, Object obj) {
		FlippingMessages message = (FlippingMessages) what;
		if (message == FlipUtil.FlippingMessages.flipStarted) {
			// Only the active layer-0 view that is actually playing is paused, but flipStarted is
			// set for every view, so each of them draws a captured frame.
			if (flipping && flipState == 0 && isPlayerReady() && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playbackState = 4;
				stateSubject.emit(new VideoMessage(Message.Paused));
			}
			flipStarted = true;
		} else {
			// Any other flip message ends the frame substitution in onDraw.
			flipStarted = false;
		}
	}

	public FLFlippableVideoView(Context context) {
		this(context, null);
	}

	public FLFlippableVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FLFlippableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The XML attributes are applied through the generated styler before the texture view is
		// created.
		Barber.style(this, attrs, Styleables.FLFlippableVideoView, defStyleAttr);


		setBackgroundColor(Color.BLACK);

		playbackState = 0;
		videoAspectRatio = 0f;
		textureView = new TextureView(getContext());
		textureView.setOpaque(false);
		textureView.setSurfaceTextureListener(surfaceTextureListener);
		addView(textureView);

	}

	public rx.Observable<VideoMessage> getVideoStateObservable() {
		// Buffers messages for subscribers that fall behind instead of signalling an error.
		return stateSubject.subject.onBackpressureBuffer();
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		// While prepared but not yet started (state 2), this call starts playback.
		if (playbackState == 2) {
			play();
		}
	}

	public void setCropToFit(boolean cropToFit) {
		this.cropToFit = cropToFit;
		if (isPlayerReady()) {
			updateTransform();
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (isPlayerReady()) {
			mediaPlayer.setLooping(this.looping);
			// If the video had completed (state 6), this call restarts it.
			if (playbackState == 6) {
				play();
			}
		}
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		if (isPlayerReady()) {
			// Silent on both channels when muted, full volume otherwise.
			float volume = muted ? 0f : 1f;
			mediaPlayer.setVolume(volume, volume);
		}
	}

	public final void play() {
		if (isPlayerReady()) {
			// Only muting is applied here; an unmuted player keeps the volume it already has.
			if (muted) {
				mediaPlayer.setVolume(0, 0);
			}
			// The transform is recomputed from the current texture size before starting.
			updateTransform();
			mediaPlayer.start();
			playbackState = 3;
			stateSubject.emit(new VideoMessage(Message.Playing));
		}
	}

	public void setVideoFile(File file) {
		this.videoFile = file;
		// Prepares at once when the surface already exists; otherwise onSurfaceTextureAvailable
		// does it.
		prepare();
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listens for flip messages only while attached; the listener is removed in
		// onDetachedFromWindow.
		FlipUtil.addListener(this);
		FlipboardUtil.forEachAncestorOfType(FLFlippableVideoView.this, FlipChildView.class, new Callback<FlipChildView>() {
			@Override
			public void accept(FlipChildView view) {
				// Every FlipChildView ancestor gets its dirty flag set.
				view.dirty = true;
			}
		});
	}

	@Override public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FlipUtil.removeListener(this);
	}

	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// While a flip is in progress, draw a captured frame of the texture view using a pooled screenshot bitmap.
		if (isPlayerReady() && flipStarted && ScreenshotPool.getInstance(getContext(), 0).hasPooled()) {
			PageBitmap screenshot = ScreenshotPool.getInstance(getContext(), 0).takeScreenshot();
			Bitmap captured = screenshot.bitmap;
			textureView.getBitmap(captured);
			textureView.getLocalVisibleRect(visibleRect);

			// save() returns the level held before it, so the scale is undone by restoring to it.
			int save = canvas.save();
			// Scale the same way as the texture view's transform to keep the aspect ratio
			if (cropToFit) {
				canvas.scale(videoAspectRatio, 1f, textureView.getWidth() / 2, textureView.getHeight() / 2);
			} else {
				canvas.scale(1f, 1f / videoAspectRatio, textureView.getWidth() / 2, textureView.getHeight() / 2);
			}

			// Draw the captured texture view frame to the canvas and paint over the transparent textureview
			canvas.drawBitmap(captured, null, visibleRect, paint);

			// Restore the matrix to draw back to the original
			canvas.restoreToCount(save);
			// The borrowed pool bitmap is returned once it has been drawn.
			ScreenshotPool.recycleScreenshot(screenshot);
		}
	}

	@Override public boolean isOpaque() {
		return false;
	}

	@Override public final void setFlipActive(boolean active, int layer) {
		flipState = layer;
		flipping = active;
		// Becoming flip layer 0 with autoPlay starts playback, but play does nothing until the
		// player is prepared.
		if (flipState == 0 && autoPlay) {
			play();
		}
	}

	/**
	 * Scales about the texture's centre: crop stretches x by the aspect ratio and fit shrinks y by
	 * its inverse. For example, a 1920x1080 video gives about 1.78, so crop scales x by 1.78 and
	 * fit scales y by about 0.56.
	 */
	final synchronized void updateTransform() {
		transform.reset();
		if (cropToFit) {
			transform.setScale(videoAspectRatio, 1f, textureView.getWidth() / 2, textureView.getHeight() / 2);
		} else {
			float videoInverseAspectRatio = 1 / videoAspectRatio;
			transform.setScale(1f, videoInverseAspectRatio, textureView.getWidth() / 2, textureView.getHeight() / 2);
		}
		textureView.setTransform(transform);
	}

	/**
	 * Shares the lock on this with updateTransform, so the ratio does not change while a transform
	 * is being built from it.
	 */
	private synchronized void updateAspectRatio(int width, int height) {
		// Without a known video size the texture is left unscaled.
		if (width == 0 || height == 0) {
			videoAspectRatio = 1f;
			return;
		}
		videoAspectRatio = (float) width / height;
	}

	final void prepare() {
		// Any earlier player is released first, so each call starts from a new one.
		if (surface != null && videoFile != null && videoFile.exists()) {
			releasePlayer();
			try {
				mediaPlayer = new MediaPlayer();
				if (audioSessionId != 0) {
					mediaPlayer.setAudioSessionId(audioSessionId);
				} else {
					audioSessionId = mediaPlayer.getAudioSessionId();
				}
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setSurface(surface);
				mediaPlayer.setDataSource(videoFile.getPath());
				// Returns at once; preparedListener or errorListener reports the outcome.
				mediaPlayer.prepareAsync();

				// State 1 keeps isPlayerReady false until onPrepared runs.
				playbackState = 1;
				stateSubject.emit(new VideoMessage(Message.Preparing));
			} catch (IOException e) {
				// An IOException from setDataSource leaves the player unusable, so it is released
				// and the error state keeps isPlayerReady() false.
				releasePlayer();
				playbackState = -1;
				stateSubject.emit(new VideoMessage(Message.Error));
			}
		}
	}

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			playbackState = 2;
			updateAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
			updateTransform();
			// Applied here because setLooping called before preparation only stored the flag.
			mediaPlayer.setLooping(looping);
			stateSubject.emit(new VideoMessage(Message.Prepared));
			// Same start condition as setFlipActive: auto play only on flip layer 0.
			if (flipState == 0 && autoPlay) {
				play();
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
			// A size change reported by the player rescales the texture.
			updateAspectRatio(width, height);
			updateTransform();
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// State 6 is what setLooping checks when it restarts a finished video.
			playbackState = 6;
			stateSubject.emit(new VideoMessage(Message.Completed));
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			// The error state makes isPlayerReady false, so play and the setters leave the player
			// alone.
			playbackState = -1;
			stateSubject.emit(new VideoMessage(Message.Error));
			//Indicate to the system that the error has been handled
			return true;
		}
	};

	/**
	 * Ready means a player exists and is Prepared, Playing, Paused or Completed.
	 */
	private boolean isPlayerReady() {
		return mediaPlayer != null && playbackState != -1 && playbackState != 0 && playbackState != 1 && playbackState != 5;
	}


	final void releasePlayer() {
		if (mediaPlayer != null) {
			// The player is reset before release; state 0 then keeps isPlayerReady false until the
			// next prepare completes.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playbackState = 0;
		}
	}
}
