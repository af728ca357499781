/*
 * Shows a frameless fragment holding a view handed over by a WebChromeClient. Callers set
 * customView and customViewCallback before adding it, and the view is placed in the container when
 * the fragment's view is created. hideCustomView takes the view out and reports it hidden. Without
 * a customView, the fragment removes itself.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import flipboard.app.R;

public final class VideoDialogFragment extends BaseDialogFragment {
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    ViewGroup videoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FloydTheme);
        // Overrides the base constructor's retained instance, so this fragment is not kept across
        // configuration changes.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment, container, true);
        videoContainer = (ViewGroup) view.findViewById(R.id.videoview_container);
        if (customView != null) {
            videoContainer.addView(customView);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (customView == null) {
            // Remove this fragment when there is no custom view to show
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void hideCustomView() {
        if (customView != null) {
            videoContainer.removeView(customView);
            // Cleared before the callback runs, so a second call, such as from onStop, does
            // nothing; customViewCallback must be set whenever customView is.
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public void onStop() {
        hideCustomView();
        super.onStop();
    }
}
