/*
 * Collects message, cancelable and showProgress options for a FlipboardActivity progress dialog.
 * show() hands the options to the activity to display at once. build() yields an Rx transformer
 * that shows a dialog when a stream is subscribed and dismisses it when the stream completes or
 * errors. Both UI steps are posted to the main thread because subscription and termination may
 * happen on any thread.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.service.FlipboardManager;

import rx.Observable;

public final class LoadingDialogBuilder {
    final FlipboardActivity activity;
    public boolean cancelable;
    String message;
    public boolean showProgress;

    LoadingDialogBuilder(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
        // Defaults are the generic loading text, not cancelable, and progress shown.
        this.message = flipboardActivity.getString(R.string.loading);
        this.cancelable = false;
        this.showProgress = true;
    }

    public final LoadingDialogBuilder setMessageRes(int messageRes) {
        this.message = this.activity.getString(messageRes);
        return this;
    }

    public final ProgressDialogFragment show() {
        return FlipboardActivity.showProgressDialog(this.activity, this);
    }

    public final <T> Observable.Transformer<T, T> build() {
        return new Observable.Transformer<T, T>() {
            @Override
            public final Observable<T> call(Observable<T> observable) {
                // doOnTerminate fires on completion or error. Unsubscribing alone does not trigger
                // the dismiss.
                return observable.doOnSubscribe(new rx.functions.Action0() {
                    @Override public void call() {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh builder is made at subscribe time and gets only message
                                // and cancelable copied, so showProgress keeps the new builder's
                                // default.
                                LoadingDialogBuilder createProgressBuilder = activity.createProgressBuilder();
                                createProgressBuilder.message = LoadingDialogBuilder.this.message;
                                createProgressBuilder.cancelable = LoadingDialogBuilder.this.cancelable;
                                createProgressBuilder.show();
                            }
                        });
                    }
                }).doOnTerminate(new rx.functions.Action0() {
                    @Override public void call() {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override public void run() {
                                activity.dismissProgress();
                            }
                        });
                    }
                });
            }
        };
    }
}
