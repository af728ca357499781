/*
 * Listens for connectivity broadcasts and passes the resulting connected and wifi flags to the
 * owning NetworkManager, keeping its current paused flag. The metered flag is written straight
 * into the manager before updateStatus runs, so it changes even when updateStatus finds nothing
 * else changed and notifies no one.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import flipboard.service.FlipboardManager;

final class NetworkManager$1 extends BroadcastReceiver {
    final NetworkManager networkManager;

    NetworkManager$1(NetworkManager networkManager) {
        super();
        this.networkManager = networkManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FlipboardManager.instance.noop();

        // Other actions skip the status update but are still logged when network logging is on.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            // isActiveNetworkMetered exists only from Jelly Bean (API 16), so older devices always
            // report not metered.
            this.networkManager.metered = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    cm.isActiveNetworkMetered();
            // A null active network means no network, so wifi and connected both become false.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean wifi = (ni != null) && (ni.getType() == ConnectivityManager.TYPE_WIFI);
            boolean connected = (ni != null) && ni.isConnected();
            FlipboardManager.instance.noop();

            // update the connectivity status of the network manager
            this.networkManager.updateStatus(connected, this.networkManager.paused, wifi);
        }
        if (NetworkManager.LOG.enabled) {
            this.networkManager.logStatus(action);
        }
    }
}
