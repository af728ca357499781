/*
 * Shows and dismisses the app's standard dialog fragments on a FlipboardActivity, each identified
 * by a fragment tag such as "error", "loading", "authenticating", "maintenance" or one the caller
 * supplies. Every public method returns at once for a null activity and posts its work to the main
 * thread through FlipboardManager.runOnMainThread, where the activity's resumed flag is checked
 * before the fragment manager is used. All show methods except showErrorDialog first call
 * hasDialog with their tag, so a dialog already showing under that tag is not stacked.
 * dismissDialog removes a dialog by the same tag later.
 */
package flipboard.service;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.FLObject;
import flipboard.util.HelpshiftHelper;

public final class ActivityDialogs {
    public static void showErrorDialog(final FlipboardActivity activity, final String title, final String message, final boolean finishOnDismiss) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public final void run() {
                    // A paused or stopped activity gets no dialog at all; the error is dropped,
                    // not queued for later.
                    if (!activity.resumed) {
                        return;
                    }

                    // Unlike the other show methods, an existing "error" dialog is dismissed and
                    // replaced, so the newest title and message are the ones on screen.
                    DialogFragment previousDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error");
                    if (previousDialog != null) {
                        previousDialog.dismiss();
                    }

                    SimpleDialogFragment dialog = new SimpleDialogFragment();
                    dialog.title = title;
                    dialog.message = message;
                    dialog.setPositiveText(R.string.ok_button);
                    dialog.listener = new DialogListenerAdapter() {
                        @Override
                        public void onDismiss(DialogFragment dialog) {
                            super.onDismiss(dialog);
                            // With finishOnDismiss set, any dismissal also finishes the host
                            // activity; getActivity returns null once the fragment is detached,
                            // hence the null check.
                            if (finishOnDismiss) {
                                Activity activity = dialog.getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    };
                    dialog.show(activity.getSupportFragmentManager(), "error");
                }
            });
        }
    }

    public static void showMessageDialog(final FlipboardActivity activity, final String message, final String tag) {
        if (activity != null) {
            // The duplicate check runs on the calling thread, before the post; it returns false
            // while the activity is not resumed, and the posted runnable's own resumed check then
            // drops the dialog.
            if (!hasDialog(activity, tag)) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    public final void run() {
                        ProgressDialogFragment dialog = new ProgressDialogFragment();
                        if (activity.resumed) {
                            dialog.message = message;
                            // The caller's tag is also the key that dismissDialog needs to remove
                            // this dialog later.
                            dialog.show(activity.getSupportFragmentManager(), tag);
                        }
                    }
                });
            }
        }
    }

    public static void showLoadingDialog(final FlipboardActivity activity) {
        if (activity != null) {
            if (!hasDialog(activity, "loading")) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    public final void run() {
                        ProgressDialogFragment dialog = new ProgressDialogFragment();
                        if (activity.resumed) {
                            dialog.setMessage(R.string.loading);
                            dialog.listener = new DialogListenerAdapter() {
                                @Override
                                public void onCancel(DialogFragment dialog) {
                                    // Cancelling the loading dialog finishes the host activity and
                                    // dismisses the dialog; nothing happens if the fragment is no
                                    // longer attached.
                                    Activity activity = dialog.getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                        dialog.dismiss();
                                    }
                                }
                            };
                            dialog.show(activity.getSupportFragmentManager(), "loading");
                        }
                    }
                });
            }
        }
    }

    public static void showAuthenticatingDialog(final FlipboardActivity activity, final String loginType, final String service) {
        if (activity != null && !hasDialog(activity, "authenticating")) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public final void run() {
                    if (activity.resumed) {
                        final ProgressDialogFragment dialog = new ProgressDialogFragment();
                        dialog.setMessage(R.string.authenticating);
                        dialog.listener = new DialogListenerAdapter() {
                            @Override
                            public void onCancel(DialogFragment _dialog) {
                                FLObject metrics = new FLObject();
                                metrics.put("logintype", loginType);
                                metrics.put("service", service);
                            }
                        };
                        dialog.show(activity.getSupportFragmentManager(), "authenticating");
                    }
                }
            });
        }
    }

    public static void showMaintenanceDialog(final FlipboardActivity activity) {
        if (activity != null && !hasDialog(activity, "maintenance")) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public final void run() {
                    if (activity.resumed) {
                        final SimpleDialogFragment dialog = new SimpleDialogFragment();
                        dialog.setTitle(R.string.under_construction_title);
                        dialog.setMessage(R.string.under_construction_msg);
                        dialog.setPositiveText(R.string.ok_button);
                        dialog.setNegativeText(R.string.help_button);
                        // Only the negative button, relabelled as help, gets a handler; it passes
                        // the activity to HelpshiftHelper.openHelp with no extra argument.
                        dialog.listener = new DialogListenerAdapter() {
                            @Override
                            public void onNegativeClick() {
                                HelpshiftHelper.openHelp(activity, null);
                            }
                        };
                        if (activity.resumed) {
                            dialog.show(activity.getSupportFragmentManager(), "maintenance");
                        }
                    }
                }
            });
        }
    }

    public static void dismissDialog(final FlipboardActivity activity, final String tag) {
        if (activity != null) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public final void run() {
                    // If the activity is not resumed when this runs, the dialog is left in place.
                    if (activity.resumed) {
                        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns false for a null or non-resumed activity, so callers still post a show, which the
     * runnable then drops if the activity is still not resumed.
     */
    private static boolean hasDialog(FlipboardActivity activity, String tag) {
        return activity != null && activity.resumed && activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }
}
