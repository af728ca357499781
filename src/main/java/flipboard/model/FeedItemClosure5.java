/*
 * Relogin handler for a like or unlike request on a FeedItem. Failures and relogin prompts first
 * undo the optimistic change by setting the opposite of shouldLike, then forward to the observer.
 * Success forwards the result, marks the section touched and saves it in the background. The
 * observer is held weakly, so forwarding is skipped once it has been collected.
 */
package flipboard.model;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginHandler;

import java.lang.ref.WeakReference;

class FeedItemClosure5 extends ServiceReloginHandler {
	final boolean shouldLike;
	final FeedItem feedItem;
	final Section section;
	final FlipboardActivity activity;
	final WeakReference observerReference;

	public FlipboardActivity getActivity() {
		return activity;
	}

	public void notifyFailure(String errorMessage) {
		feedItem.setLiked(!shouldLike);
		ServiceReloginHandler observer
		    = (ServiceReloginHandler)observerReference.get();
		if(observer != null)
			observer.notifyFailure(errorMessage);
	}

	public void notifySuccess(FLObject result) {
		ServiceReloginHandler observer
		    = (ServiceReloginHandler)observerReference.get();
		// Touch and save happen only while the observer is still reachable.
		if(observer != null) {
			observer.notifySuccess(result);
			section.touch(true);
			// save runs through runInBackground under this label rather than on the calling
			// thread.
			FlipboardManager.instance.runInBackground("FeedItem:notifySuccess",
			    new Runnable() {
				    public void run() {
					    section.save();
				    }
			    });
		}
	}

	public void reloginToService(String serviceName, String accountReference) {
		feedItem.setLiked(!shouldLike);
		ServiceReloginHandler observer
		    = (ServiceReloginHandler)observerReference.get();
		if(observer != null)
			observer.reloginToService(serviceName, accountReference);
	}

	FeedItemClosure5(FeedItem item, WeakReference reference, Section itemSection,
	    boolean like, FlipboardActivity flipboardActivity) {

		feedItem = item;
		observerReference = reference;
		section = itemSection;
		shouldLike = like;
		activity = flipboardActivity;
	}
}
