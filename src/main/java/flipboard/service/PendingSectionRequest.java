/*
 * Holds a queued section request: the section, a tag, its extras, up to two listeners and whether
 * the section already had items when the request was made.
 */
package flipboard.service;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

final class PendingSectionRequest {
	final Bundle extras;
	final boolean isLocal;
	final Section section;
	final String tag;
	final List<FeedItemCallback> listeners;
	/**
	 * The only field that is not final.
	 */
	long timestamp;

	PendingSectionRequest(Section section, String tag, Bundle extras, FeedItemCallback... listeners) {
		this.section = section;
		this.tag = tag;
		this.listeners = new ArrayList<FeedItemCallback>();
		// Only the first two vararg slots are read, so callers must pass at least two, and null
		// slots are skipped.
		for (int i = 0; i < 2; i++) {
			FeedItemCallback listener = listeners[i];
			if (listener != null) {
				this.listeners.add(listener);
			}
		}
		this.extras = extras;
		// Sampled once here; items added to the section later do not change it.
		this.isLocal = section.hasItems();

	}

	@Override
	public final String toString() {
		return section.tocSection.remoteid;
	}
}
