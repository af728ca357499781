/*
 * Shows a help page in a web view below a toolbar. newInstance stores the URL in the arguments.
 * onCreateView binds the views, shows the toolbar's loading indicator and starts loading that URL,
 * and a web client hides the indicator when the page finishes. onActivityCreated installs the
 * toolbar as the host's action bar, and the options menu adds a contact button that opens a
 * Helpshift chat when Helpshift is enabled.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.util.HelpshiftHelper;

public class WebHelpFragment extends BaseFragment {
    @Bind(R.id.web_view) FLWebView webView;
    @Bind(R.id.toolbar) FLToolbar toolbar;

    /**
     * Use this factory rather than the constructor, because onCreateView reads the URL from the
     * "extra_help_url" argument.
     */
    public static WebHelpFragment newInstance(String url) {
        WebHelpFragment fragment = new WebHelpFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_help_url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_help, container, false);
        ButterKnife.bind(this, rootView);

        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        final ProgressBar loadingIndicator = toolbar.getLoadingIndicator();
        webView.setWebViewClient(new WebHelpFragment$1(this, getActivity(), loadingIndicator));

        String helpUrl = getArguments().getString("extra_help_url");
        webView.loadUrl(helpUrl);
        loadingIndicator.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a FlipboardActivity, or this cast fails.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The contact item is added only when Helpshift is enabled, so item id 1 never arrives
        // otherwise.
        if (HelpshiftHelper.isHelpshiftEnabled()) {
            // item id 1: contact us
            menu.add(Menu.NONE, 1, 0, R.string.hs__contact_us_btn)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                HelpshiftHelper.openChat(getActivity(), "help");
                break;
            }
        }

        // After the chat is opened, the item still goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
