/*
 * Loads one image, given as an Image model or a plain URL, into an ImageView or FLMediaView, as a
 * Bitmap, or as raw bytes, using Glide and the shared DownloadCache. Settings are copied from the
 * builder at construction, and into or observeInto record the media view before building the load
 * in createLoadObservable. That method shows a placeholder for an empty URL. When NetworkManager
 * reports on-demand mobile and the image is not cached, it hands the request to the media view;
 * otherwise it calls loadGifOrStill. GIF URLs are streamed into a Movie decoder with a still Glide
 * load as fallback, and everything else goes to loadStatic. The sizeUnknown flag is set while the
 * observable is built and is read by loadStatic when it is subscribed, so building must come
 * first.
 */
package flipboard.util;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.flipping.FlipChildView;
import flipboard.gui.FLMediaView;
import flipboard.gui.MovieDrawable;
import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import flipboard.toolbox.rx.SimpleSubscriber;

import rx.Observable;
import rx.Subscriber;

/**
 * The overridden setters only narrow the return type, so a chain started on the builder keeps
 * ImageRequest methods such as into available.
 */
public final class ImageRequest extends ImageRequestBuilder {
	/**
	 * Width or height unknown
	 */
	boolean sizeUnknown;

	/**
	 * Each constructor sets only one of image and url and leaves the other null; whenever image is
	 * non-null, getUrl and getLargestUrl ignore url.
	 */
	Image image;
	String url;

	@Override
	public final ImageRequest placeholder(int resourceId) {
		return (ImageRequest) super.placeholder(resourceId);
	}

	@Override
	public final ImageRequest placeholder(Drawable drawable) {
		return (ImageRequest) super.placeholder(drawable);
	}

	@Override
	public final ImageRequest disableNetwork() {
		return (ImageRequest) super.disableNetwork();
	}

	@Override
	public final ImageRequest disableGifAnimation() {
		return (ImageRequest) super.disableGifAnimation();
	}

	@Override
	public final ImageRequest circleCrop() {
		return (ImageRequest) super.circleCrop();
	}

	@Override
	public final ImageRequest fitCenter() {
		return (ImageRequest) super.fitCenter();
	}

	@Override
	public final ImageRequest centerCrop() {
		return (ImageRequest) super.centerCrop();
	}

	@Override
	public final ImageRequest disableCrossFade() {
		return (ImageRequest) super.disableCrossFade();
	}

	/**
	 * Flags are copied from the builder, but its mediaView is not; into or observeInto set that on
	 * this request.
	 */
	ImageRequest(ImageRequestBuilder builder, Image image) {
		super(builder.context);
		this.image = image;
		copySettings(builder);
	}

	ImageRequest(ImageRequestBuilder builder, String url) {
		super(builder.context);
		this.url = url;
		copySettings(builder);
	}

	private void copySettings(ImageRequestBuilder builder) {
		crossFade = builder.crossFade;
		placeholder = builder.placeholder;
		placeholderResId = builder.placeholderResId;
		useCenterCrop = builder.useCenterCrop;
		useFitCenter = builder.useFitCenter;
		useTransform = builder.useTransform;
		gifAnimationDisabled = builder.gifAnimationDisabled;
		networkDisabled = builder.networkDisabled;
	}

	/**
	 * Returns the best image URL given the current display dimensions
	 */
	public final String getUrl() {
		// With no Image this returns the raw url, which may be null; createLoadObservable's
		// isEmpty check treats null and empty alike.
		return image != null ? image.getBestFitUrl(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight()) : url;
	}

	/**
	 * @return the largest image URL
	 */
	private String getLargestUrl() {
		// Used for GIF detection, as the download URL for GIF decoding and as the Movie cache key,
		// so animated loads do not depend on screen size.
		return image != null ? image.getLargestAvailableUrl() : url;
	}

	/**
	 * Named aliases of the inherited setters; each mutates this request and returns it for
	 * chaining.
	 */
	public final ImageRequest withoutCrossFade() {
		super.disableCrossFade();
		return this;
	}

	public final ImageRequest withPlaceholderResource(int resourceId) {
		return (ImageRequest) super.placeholder(resourceId);
	}

	public final ImageRequest withPlaceholder(Drawable placeholder) {
		super.placeholder(placeholder);
		return this;
	}

	public final ImageRequest withCenterCrop() {
		return (ImageRequest) super.centerCrop();
	}

	public final ImageRequest withFitCenter() {
		return (ImageRequest) super.fitCenter();
	}

	/**
	 * The media view must be recorded before loading so that createLoadObservable can push
	 * original size, progress and on-demand state to it.
	 */
	public final void into(FLMediaView mediaView) {
		this.mediaView = mediaView;
		into(mediaView.getRegularImageView());
	}

	/**
	 * Most of the load waits until the caller subscribes, but recording the original size and, for
	 * an empty URL, clearing the view and showing the placeholder happen immediately.
	 */
	public final Observable<View> observeInto(FLMediaView mediaView) {
		this.mediaView = mediaView;
		return createLoadObservable(mediaView.getRegularImageView());
	}

	public final ImageRequest withoutNetwork() {
		super.disableNetwork();
		return this;
	}

	/**
	 * Downloads the image into the disk cache without showing it.
	 */
	public final void prefetch() {
		Observable<Pair<byte[], String>> download = getBytes();
		// getBytes gives null for an image without a URL in release builds.
		if (download != null) {
			// Subscribing starts the download; the emitted pair is not used here.
			download.subscribe(new SimpleSubscriber<Pair<byte[], String>>());
		}
	}

	public final void into(final ImageView view) {
		// Subscribing here starts the load at once, and errors are printed by
		// ErrorLoggingSubscriber instead of reaching the caller.
		createLoadObservable(view).subscribe(new ErrorLoggingSubscriber());
	}

	/**
	 * Prepares the ImageRequest for loading into the view
	 *
	 * @return an Observable with the loaded view
	 */
	private Observable<View> createLoadObservable(final ImageView view) {
		Observable<View> observable;
		// Only an Image has original dimensions. A zero or negative width or height marks the size
		// as unknown, which later fixes the Glide decode size at 1024x1024.
		if (image != null && mediaView != null) {
			mediaView.setOriginalSize(image.original_width, image.original_height);
			if (image.original_width <= 0 || image.original_height <= 0) {
				sizeUnknown = true;
			}
		}

		// For a null or empty URL, any pending Glide load on the view is cleared so it cannot
		// overwrite the placeholder, and the view is emitted at once.
		if (TextUtils.isEmpty(getUrl())) {
			Glide.clear(view);
			showPlaceholder(view);
			observable = Observable.just(view);
		} else if (mediaView != null && !networkDisabled && NetworkManager.instance.isOnDemandMobile()) {
			// The cache probe runs on the io scheduler. Its result is handled back on the main
			// thread because that step changes views.
			observable = Observable.just(getUrl()).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<String, Pair<byte[], MediaType>>() {
				@Override
				public final Pair<byte[], MediaType> call(String url) {
					// fetchCached gets the URL and the image download client; a null result means
					// the image is not cached.
					return DownloadCache.fetchCached(url, ImageLoader.getImageDownloadClient());
				}
			}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).flatMap(new rx.functions.Func1<Pair<byte[], MediaType>, Observable<? extends View>>() {
				@Override
				public final Observable<? extends View> call(Pair<byte[], MediaType> cachedImage) {
					// When nothing is cached, the placeholder is shown and this request is handed
					// to the media view for a later load. The observable then completes without
					// emitting a view.
					if (cachedImage == null) {
						showPlaceholder(view);
						mediaView.setOnDemandImageUrl(ImageRequest.this);
						return Observable.empty();
					}
					// The cached bytes are not used directly; finding them only permits the normal
					// load path.
					return loadGifOrStill(view);
				}
			});
		} else {
			observable = loadGifOrStill(view);
		}
		return observable;
	}

	/**
	 * Loads a GIF if the url is a GIF (it checks if the image is animated as well), loads
	 * a still image otherwise
	 *
	 * @return an Observable with the loaded view
	 */
	final Observable<View> loadGifOrStill(final ImageView view) {
		// Animation requires both the global ImageLoader switch and this request not having
		// disabled it.
		boolean supportsAnimatedGifs = ImageLoader.animateGifs && !gifAnimationDisabled;
		if (supportsAnimatedGifs) {
			HttpUrl httpUrl = null;
			String largestUrl = getLargestUrl();
			// Only a non-still Image or a plain URL is parsed. HttpUrl.parse returns null for an
			// unparsable URL, which falls through to the still load.
			if (image == null || !image.isStill()) {
				HttpUrl url = HttpUrl.parse(largestUrl);
				httpUrl = url;
			}
			if (httpUrl != null && httpUrl.pathSegments().get(httpUrl.pathSize() - 1).endsWith(".gif")) {
				// The GIF stream is bound to the view's lifecycle, and any download or decode
				// error switches to the still loader through onErrorResumeNext.
				Observable<View> gifLoader = loadWithGlide(view).compose(RxLifecycle.bindView(view));
				Observable<View> staticLoader = loadStatic(view);
				return gifLoader.onErrorResumeNext(staticLoader);
			}
		}
		return loadStatic(view);
	}

	/**
	 * Shows the placeholder
	 *
	 * @param view the ImageView to show the placeholder on
	 */
	final void showPlaceholder(ImageView view) {
		// The drawable takes precedence over the resource id. With neither set, the view is
		// blanked so that an earlier image does not stay visible.
		if (placeholder != null) {
			view.setImageDrawable(placeholder);
		} else if (placeholderResId > 0) {
			view.setImageResource(placeholderResId);
		} else {
			view.setImageDrawable(null);
		}
	}

	/**
	 * Loads the image into the view using Glide whether it's animated-gif or still image
	 *
	 * @return an Observable with the loaded view
	 */
	private Observable<View> loadStatic(final ImageView view) {
		Observable<View> observable;
		// A URL exists when the Image reports a valid one or a raw url was given; otherwise the
		// else branch below handles it.
		if ((image != null && image.hasValidUrl()) || url != null) {
			// Resolved once, outside the subscription, so the listener can tell a failure of this
			// first URL from a failure of a fallback.
			final String imageUrl = getUrl();
			observable = Observable.create(new Observable.OnSubscribe<View>() {

				@Override
				public final void call(final Subscriber<? super View> subscriber) {
					// The Glide request is built and started inside the subscription, so each
					// subscribe issues a fresh load into the view.
					com.bumptech.glide.DrawableRequestBuilder<String> requestBuilder = Glide.with(context)
							.load(imageUrl)
							.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
								@Override
								public final boolean onException(Exception e, String url, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
									// Glide may report a null exception, so one is created to give
									// the subscriber a Throwable.
									if (e != null) {
										e.printStackTrace();
									} else {
										e = new IllegalArgumentException("Error loading url");
									}
									boolean loading = false;
									Log.main.info("Failed to load url: %s", url);
									if (image != null) {
										String fallbackUrl = null;
										// The fallback is the largest URL, or the smallest if the
										// largest is the one that failed. Only a failure of
										// imageUrl retries. For example, if the best-fit URL
										// fails, the largest is loaded with this same listener; if
										// that also fails, its url differs from imageUrl and the
										// error is emitted.
										if (!url.equals(image.getLargestAvailableUrl())) {
											fallbackUrl = image.getLargestAvailableUrl();
										} else if (!url.equals(image.getSmallestAvailableUrl())) {
											fallbackUrl = image.getSmallestAvailableUrl();
										}
										if (fallbackUrl != null && url.equals(imageUrl)) {
											Glide.with(context).load(fallbackUrl).listener(this).into(target);
											loading = true;
										}
									}
									// The error is reported once no fallback load is pending.
									if (!loading) {
										subscriber.onError(e);
									}
									// Returning true tells Glide the failure is handled, so its
									// own error handling is skipped while the fallback runs.
									return loading;
								}

								@Override
								public final boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String url, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
									// When the media view is detached or not visible (VISIBLE), the drawable is set here directly and true is
									// returned so Glide skips its own set and animation.
									boolean inTextView = mediaView != null && !(mediaView.attached && mediaView.visibility == 0);
									if (inTextView) {
										view.setImageDrawable(resource);
									}
									// The view is emitted and the stream completed on the first
									// successful resource.
									subscriber.onNext(view);
									subscriber.onCompleted();
									return inTextView;
								}
							});

					// Placeholder precedence matches showPlaceholder: the drawable first, then a
					// positive resource id.
					if (placeholder != null) {
						requestBuilder = requestBuilder.placeholder(placeholder);
					} else if (placeholderResId > 0) {
						requestBuilder = requestBuilder.placeholder(placeholderResId);
					}
					com.bumptech.glide.DrawableRequestBuilder<String> genericRequest;
					// Cross-fade is used only above API 17 (JELLY_BEAN_MR1) and only when enabled;
					// otherwise dontAnimate stops Glide from animating the change.
					if (crossFade && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
						genericRequest = requestBuilder.crossFade();
					} else {
						genericRequest = requestBuilder.dontAnimate();
					}

					/*
					 * Use 1024x1024 when the original dimensions are unknown
					 */
					if (sizeUnknown) {
						// Sets the decode target to 1024x1024 instead of the view's measured size.
						genericRequest = genericRequest.override(1024, 1024);
					}

					if (useFitCenter) {
						genericRequest = genericRequest.fitCenter();
					}

					if (useTransform) {
						genericRequest = genericRequest.bitmapTransform(new CircleCropTransformation(context));
					}

					if (useCenterCrop) {
						if (FlipboardManager.instance.isDebug) {
							new RuntimeException("AtMost is not supported for loading directly into views. See int(int, int)").printStackTrace();
						}
						genericRequest.into(view);
					} else {
						genericRequest.into(view);
					}
				}
			});
		} else {
			RuntimeException runtimeException = new RuntimeException("No valid image to load");
			// Debug builds throw while the observable is being built. Release builds return an
			// observable that errors on subscribe, which loadGifOrStill's onErrorResumeNext or the
			// subscriber then receives.
			if (FlipboardManager.instance.isDebug) {
				throw runtimeException;
			} else {
				observable = Observable.error(runtimeException);
			}
		}

		return observable;
	}

	/**
	 * Loads the animated GIF into the view, reusing a cached Movie when one is available
	 *
	 * @return an Observable with the loaded view
	 */
	private Observable<View> loadWithGlide(final ImageView view) {
		// A Glide Request stored as the view's tag is cleared so that it cannot finish later and
		// replace the GIF. Any other kind of tag is rejected.
		Object tag = view.getTag();
		if (tag != null) {
			if (tag instanceof com.bumptech.glide.request.Request) {
				((com.bumptech.glide.request.Request) tag).clear();
			} else {
				throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
			}
		}

		if (placeholder != null) {
			view.setImageDrawable(placeholder);
		} else if (placeholderResId > 0) {
			view.setImageResource(placeholderResId);
		}

		// This tag marks the current load on the view: progress updates compare the view's tag
		// against it, and the final set checks whether it was cancelled.
		final PlaceholderRequest placeholderRequest = new PlaceholderRequest();
		view.setTag(placeholderRequest);
		if (mediaView != null) {
			// Resets the media view's progress to zero before a new download begins.
			mediaView.setDownloadProgress(0f);
		}
		final DownloadProgressUpdater progressUpdater;
		if (mediaView != null) {
			progressUpdater = new DownloadProgressUpdater(mediaView, view, placeholderRequest);
		} else {
			progressUpdater = null;
		}
		final String largestUrl = getLargestUrl();
		MovieDrawable movieDrawable = null;
		// movieCache is shared across requests and threads, so both this lookup and the insert
		// after decoding lock it. A collected weak reference returns null and causes the GIF to be
		// downloaded again.
		synchronized (ImageLoader.movieCache) {
			Reference<Movie> movieReference = ImageLoader.movieCache.get(largestUrl);
			Movie movie;
			if (movieReference != null && (movie = movieReference.get()) != null) {
				movieDrawable = new MovieDrawable(movie);
			}
		}
		Observable<Drawable> observable;
		if (movieDrawable != null) {
			observable = Observable.just(movieDrawable);
		} else {
			// The body is fetched and decoded on the computation scheduler, then delivered on the
			// main thread so the drawable can be set on the view.
			observable = DownloadCache.fetchBody(largestUrl, ImageLoader.getImageDownloadClient())
					.observeOn(rx.schedulers.Schedulers.computation())
					.map(new rx.functions.Func1<ResponseBody, Drawable>() {
						@Override
						public final Drawable call(final ResponseBody responseBody) {
							Movie movie = null;
							try {
								// Decodes directly from the response stream and counts bytes as
								// Movie pulls them, so progress is reported during the download
								// itself.
								movie = Movie.decodeStream(okio.Okio.buffer(new okio.ForwardingSource(responseBody.source()) {
									public long totalBytesRead;

									@Override
									public final long read(okio.Buffer sink, long byteCount) throws IOException {
										long read = super.read(sink, byteCount);
										// A read of -1 marks the end of the stream and adds
										// nothing to the count.
										totalBytesRead += read != -1 ? read : 0;
										if (progressUpdater != null) {
											// For example, 300,000 bytes read of a 1,200,000-byte
											// body gives 0.25.
											float progress = totalBytesRead / (float) responseBody.contentLength();
											if (progressUpdater.mediaView != null) {
												// Stop reporting once the view has been reused for another request
												if (progressUpdater.view.getTag() == progressUpdater.request && !progressUpdater.request.isCancelled()) {
													// The fraction is stored on the shared updater and
													// applied when its run executes on the main thread.
													progressUpdater.progress = progress;
													FlipboardManager.instance.postToMainThread(progressUpdater);
												} else {
													// Nulling these fields drops the view references,
													// and through the mediaView check above stops
													// further posting for this download.
													progressUpdater.mediaView = null;
													progressUpdater.view = null;
													progressUpdater.request = null;
												}
											}
										}
										return read;
									}
								}).inputStream());
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// The body is closed whether decoding succeeds or throws.
								CommonUtils.closeQuietly(responseBody);
							}
							// A null or zero-duration Movie is not treated as animated; the
							// exception makes loadGifOrStill fall back to the still loader.
							if (movie == null || movie.duration() <= 0) {
								throw new RuntimeException("Invalid movie");
							}
							synchronized (ImageLoader.movieCache) {
								// Cached under the largest URL, the same key used for the lookup
								// above.
								ImageLoader.movieCache.put(largestUrl, new WeakReference<>(movie));
							}
							return new MovieDrawable(movie);
						}
					})
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
		}
		return observable
				.doOnNext(new rx.functions.Action1<Drawable>() {
					@Override
					public final void call(Drawable drawable) {
						// A cancelled placeholder request skips setting the drawable, but the map
						// below still emits the view.
						if (!placeholderRequest.isCancelled()) {
							view.setImageDrawable(drawable);
							if (drawable instanceof Animatable) {
								// Without a media view, animation starts whenever the view is on
								// screen. With one, the media view must also be attached and
								// VISIBLE (0).
								boolean drawMedia = mediaView == null;
								if (mediaView != null) {
									drawMedia = mediaView.attached && mediaView.visibility == 0;
									FlipChildView flipChild = DisplayUtil.findAncestor(mediaView, FlipChildView.class);
									if (flipChild != null) {
										flipChild.hasAnimatedContent = true;
									}
									// The media view's progress is set to 1 only when the drawable
									// is Animatable.
									mediaView.setDownloadProgress(1f);
								}
								if (drawMedia && DisplayUtil.isOnScreen(view)) {
									((Animatable) drawable).start();
								}
							}
						}
					}
				}).map(new rx.functions.Func1<Drawable, View>() {
					@Override
					public final View call(Drawable drawable) {
						return view;
					}
				});
	}

	/**
	 * Loads the image as a Bitmap of the given size
	 */
	public final Observable<Bitmap> asBitmap(final int width, final int height) {
		// Both dimensions size the SimpleTarget, so they must be positive; for example, 0x200 is
		// logged and rejected before any load.
		if (width <= 0 || height <= 0) {
			Log.main.error("Width and height are %sx%s", width, height);
			throw new IllegalArgumentException("Width and height must be > 0");
		}

		Observable<Bitmap> observable;
		if ((image != null && image.hasValidUrl()) || url != null) {
			final String imageUrl = getUrl();
			// The Glide request is deferred until subscription, and subscribeOn the main thread
			// makes Glide.with and into run there.
			observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {

				@Override
				public final void call(final Subscriber<? super Bitmap> subscriber) {
					DrawableTypeRequest<String> typeRequest = Glide.with(context).load(imageUrl);
					com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> bitmapRequest = typeRequest.asBitmap();

					// Crop, fit and circle options are added in this order, each only when its
					// flag is set.
					if (useCenterCrop) {
						bitmapRequest = bitmapRequest.centerCrop();
					}

					if (useFitCenter) {
						bitmapRequest = bitmapRequest.fitCenter();
					}

					if (useTransform) {
						bitmapRequest = bitmapRequest.transform(new CircleCropTransformation(context));
					}

					bitmapRequest.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(width, height) {
						@Override
						public final void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
							subscriber.onNext(resource);
							subscriber.onCompleted();
						}

						@Override
						public final void onLoadFailed(Exception e, Drawable errorDrawable) {
							if (e == null) {
								// Glide may pass a null exception; the replacement names both the
								// URL and the Image.
								e = new IllegalStateException("Error loading url: " + imageUrl + " or " + image);
							}
							e.printStackTrace();
							subscriber.onError(e);
						}
					});
				}
			}).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
		} else {
			RuntimeException runtimeException = new RuntimeException("No valid image to load");
			runtimeException.printStackTrace();
			// Debug builds throw at once. Release builds report a WARNING and return an erroring
			// observable.
			if (FlipboardManager.instance.isDebug) {
				throw runtimeException;
			} else {
				FlipboardUtil.reportError(runtimeException, FlipboardUtil.ErrorSeverity.WARNING, null);
				observable = Observable.error(runtimeException);
			}
		}
		return observable;
	}

	public final Observable<Pair<byte[], String>> getBytes() {
		Observable<Pair<byte[], String>> observable = null;

		// A valid URL downloads through DownloadCache with the image client. Without one, debug
		// builds throw and release builds return null.
		if ((image != null && image.hasValidUrl()) || url != null) {
			observable = DownloadCache.downloadBytes(getUrl(), ImageLoader.getImageDownloadClient());
		} else {
			RuntimeException runtimeException = new RuntimeException("No valid image to load");
			if (FlipboardManager.instance.isDebug) {
				throw runtimeException;
			}
		}

		return observable;
	}
}
