/*
 * Collects display options (cross-fade, placeholders, crop mode, circle transform, GIF animation
 * and network switches) and passes them to an ImageRequest through load. The request copies the
 * flags at that moment. Each setter mutates this builder and returns it for chaining, and
 * ImageRequest overrides them to return its own type. Changes to the builder after load do not
 * reach requests already created.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import flipboard.gui.FLMediaView;
import flipboard.model.Image;

public class ImageRequestBuilder {
	final Context context;

	/**
	 * Cross-fade is on unless disabled; every other flag starts false.
	 */
	boolean crossFade = true;
	boolean useCenterCrop;
	boolean useFitCenter;
	boolean gifAnimationDisabled;
	boolean networkDisabled;
	boolean useTransform;

	Drawable placeholder;
	/**
	 * Zero means no resource placeholder. Only values above zero are used, and a drawable
	 * placeholder takes precedence.
	 */
	int placeholderResId;

	/**
	 * Set only by ImageRequest's into and observeInto; copySettings does not carry it over.
	 */
	FLMediaView mediaView;

	public ImageRequestBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Each load builds a new request from the current flags, so one builder can issue several
	 * requests.
	 */
	public final ImageRequest load(Image image) {
		return new ImageRequest(this, image);
	}

	public final ImageRequest load(String url) {
		return new ImageRequest(this, url);
	}

	public ImageRequestBuilder disableCrossFade() {
		crossFade = false;
		return this;
	}

	public ImageRequestBuilder placeholder(int resourceId) {
		placeholderResId = resourceId;
		return this;
	}

	public ImageRequestBuilder placeholder(Drawable placeholder) {
		this.placeholder = placeholder;
		return this;
	}

	/**
	 * Center crops the image to fill the target stretching and clipping as needed
	 */
	public ImageRequestBuilder centerCrop() {
		useCenterCrop = true;
		return this;
	}

	/**
	 * Centers the image based on the larger dimension of the ImageView
	 */
	public ImageRequestBuilder fitCenter() {
		this.useFitCenter = true;
		return this;
	}

	public ImageRequestBuilder circleCrop() {
		this.useTransform = true;
		return this;
	}

	public ImageRequestBuilder disableGifAnimation() {
		gifAnimationDisabled = true;
		return this;
	}

	public ImageRequestBuilder disableNetwork() {
		networkDisabled = true;
		return this;
	}
}
