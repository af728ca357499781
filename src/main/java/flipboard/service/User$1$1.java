/*
 * Clears the items of a section that reported a relogin, off the main thread, then on the main
 * thread asks the user once to log in again to the expired service. The shared updateScheduled
 * flag on FlipboardManager is the only guard: the first run that finds it false sets it, and later
 * runs only log. The flag is set even when no dialog can be shown. The dialog appears only through
 * a current activity whose fragments are resumed, because it is shown with that activity's
 * fragment manager.
 */
package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.ConfigService;
import flipboard.toolbox.Format;

final class User$1$1 extends AsyncTask {
    final Section section;
    final User$1 listener;
    /**
     * Holds the notification's data; onPostExecute treats it as the name of the service whose
     * session expired.
     */
    final Object serviceName;
    
    User$1$1(User$1 listener, Section section, Object serviceName) {
        super();
        this.listener = listener;
        this.section = section;
        this.serviceName = serviceName;
    }
    
    @Override
    final protected Object doInBackground(Object[] params) {
        return this.refreshSection();
    }
    
    @Override
    final protected void onPostExecute(Object ignoredResult) {
        FlipboardManager manager = this.listener.user.flipboardManager;
        String name = (String)this.serviceName;
        FlipboardManager.log.debug("relogin %s, isReloggingIn=%s", new Object[]{name, Boolean.valueOf(manager.updateScheduled)});
        // A null name means there is no service to log in to, so nothing happens beyond the debug
        // line.
        if (name != null && !manager.updateScheduled) {
            ConfigService configService = manager.getConfigService(name);
            manager.updateScheduled = true;
            FlipboardActivity activity = manager.currentActivity;
            if (activity != null && activity.fragmentsResumed) {
                SimpleDialogFragment dialog = new SimpleDialogFragment();
                dialog.title = Format.format(manager.context.getString(R.string.session_expired_title_format), new Object[]{configService.getName()});
                dialog.message = Format.format(manager.context.getString(R.string.session_expired_message_format), new Object[]{configService.getName()});
                dialog.setNeutralText(R.string.cancel_button);
                dialog.setPositiveText(R.string.ok_button);
                dialog.listener = new FlipboardManager$15(manager, name, activity);
                dialog.show(activity.getSupportFragmentManager(), "relogin");
            }
        }
    }
    
    private Void refreshSection() {
        if (this.section != null) {
            this.section.clearItems();
        }
        return null;
    }
}
