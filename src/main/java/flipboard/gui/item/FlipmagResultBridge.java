/*
 * Pairs native callbacks with results coming back from page JavaScript. registerReceiver stores a
 * callback under a numeric id. The JavaScript-exposed onResult parses the JSON, reads the receiver
 * id and the result, and invokes the matching callback at most once.
 */
package flipboard.gui.item;

import android.webkit.JavascriptInterface;

import com.flipboard.bridge.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlipmagResultBridge {
    Map<Long, WeakReference<ResultCallback<String>>> callbacks = new HashMap<Long, WeakReference<ResultCallback<String>>>();

    final void registerReceiver(long receiver, ResultCallback<String> callback) {
        // The reference is weak, so the caller must keep the callback reachable until the result
        // arrives, or the result is dropped.
        callbacks.put(receiver, new WeakReference<ResultCallback<String>>(callback));
    }

    @JavascriptInterface
    public final void onResult(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            long receiver = json.getLong("receiver");
            String result = json.get("result").toString();
            // remove makes each registration one-shot, so a second result for the same id finds
            // nothing.
            WeakReference<ResultCallback<String>> ref = callbacks.remove(receiver);
            ResultCallback<String> action = ref != null ? ref.get() : null;
            if (action != null) {
                action.onResult(result);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
