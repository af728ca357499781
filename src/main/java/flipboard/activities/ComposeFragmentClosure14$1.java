/*
 * Runs on the main thread after a URL was reserved. It stores the response's "result" string as
 * the link URL and wraps it, with the post text, in a ShortenedLink.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.util.ShortenedLink;

final class ComposeFragmentClosure14$1 implements Runnable {
    final ComposeFragmentClosure14 callback;
    final FLObject result;

    ComposeFragmentClosure14$1(ComposeFragmentClosure14 callback, FLObject result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        this.callback.fragment.linkUrl = this.result.getString("result");
        // The fragment's fields are set even when there is no view.
        this.callback.fragment.shortenedLink = new ShortenedLink(this.callback.fragment.linkUrl, this.callback.text);
        View view = this.callback.fragment.getView();
        // With a view, the preview is refreshed and the busy indicator hidden. For Twitter, the
        // link is also appended to the post after a space.
        if (view != null) {
            this.callback.fragment.updateLinkPreview(view);
            view.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);
            TextView post = (TextView) view.findViewById(R.id.compose_post);
            if ("twitter".equals(this.callback.fragment.serviceName)) {
                post.append(" " + this.callback.fragment.linkUrl);
            }
        }
    }
}
