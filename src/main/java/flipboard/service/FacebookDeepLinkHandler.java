/*
 * Takes a link opened from Facebook, wraps its URL in a resolve path and opens the matching
 * section with facebook_app as the source. The activity then finishes at once.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.toolbox.Strings;
import flipboard.util.Log;

/**
 * Activity to handle links opened from Facebook and route them into a Flipboard section.
 */
public class FacebookDeepLinkHandler extends Activity {
    private static Log log = Log.get("facebookdeeplinkhandler");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Set whenever an intent is present, even if it carries no data.
            FlipboardManager.instance.pendingActivityName = "facebook_app";
            Uri data = intent.getData();
            if (data != null) {
                String dataUrl = data.toString();
                StringBuilder url = new StringBuilder();
                // The link is encoded, prefixed with url/ and encoded again as a whole, so the
                // prefix's slash is escaped as well.
                url.append("resolve/flipboard/").append(Strings.urlEncode("url/" + Strings.urlEncode(dataUrl)));
                Intent sectionIntent = Section.createSectionIntent(this, url.toString(), "facebook_app");
                log.info("Launching section: %s, with extras: %s", sectionIntent, sectionIntent.getExtras());
                startActivity(sectionIntent);
            }
        }
        // Runs on every path, including a missing intent or missing data.
        finish();
    }
}
