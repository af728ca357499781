/*
 * Hosts the compose fragment under a toolbar, guards back and up navigation with a confirm dialog
 * when the fragment reports edited text, and reports how long the screen was active as its result.
 * onCreate adds the fragment once and finds it again by tag after recreation, so composeFragment
 * may be null when creation was skipped. Back and up share showDataLossDialog, which runs the
 * given action only on the positive button. finish() puts the accumulated active time into the
 * result before closing.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.HintManager;

public class ComposeActivity extends FlipboardActivity {

    @Bind(R.id.toolbar)
    FLToolbar toolbar;

    ComposeFragment composeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the activity is already finishing, onCreate still calls super, which Android
        // requires, but passes null state and builds no views or fragment.
        if (!isFinishing() && !finishCalled) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.background_light);

            setContentView(R.layout.fragment_container_with_toolbar);
            ButterKnife.bind(this);
            setSupportActionBar(toolbar);
            toolbar.setDividerEnabled(true);

            // A fresh start adds the fragment with the launch extras as its arguments; after
            // recreation the fragment manager has restored it, so it is only looked up by its
            // "compose" tag.
            if (savedInstanceState == null) {
                composeFragment = new ComposeFragment();
                composeFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, composeFragment, "compose").commit();
            } else {
                composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
            }

        } else {
            super.onCreate(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HintManager.instance.logLocalAction("composeViewShown");
    }

    /**
     * Delegates sending to the fragment and does nothing when no fragment exists.
     */
    public void send(View v) {
        if (composeFragment != null) {
            composeFragment.send();
        }
    }

    @Override
    public void onBackPressed() {
        if (composeFragment != null && composeFragment.isTextEdited()) {
            showDataLossDialog(new Runnable() {
                @Override
                public void run() {
                    // ComposeActivity.super calls the base back handling, skipping this override
                    // so the dialog is not shown again.
                    ComposeActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void navigateUp() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Screens opened from within the app just go back; otherwise the launch screen is
                // started with CLEAR_TOP and SINGLE_TOP, reusing an existing instance, and this
                // activity finishes.
                if (launchedByFlipboard) {
                    ComposeActivity.super.onBackPressed();
                } else {
                    Intent i = LaunchActivity.createLaunchIntent(ComposeActivity.this);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startAndFinish(i);
                }
            }
        };

        if (composeFragment != null && composeFragment.isTextEdited()) {
            showDataLossDialog(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The neutral button only closes the dialog, leaving the user on the screen; the runnable runs
     * only on OK.
     */
    final void showDataLossDialog(final Runnable runnable) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setTitle(R.string.compose_clear_title);
        dialog.setMessage(R.string.compose_clear_msg);
        dialog.setNeutralText(R.string.cancel_button);
        dialog.setPositiveText(R.string.ok_button);
        dialog.listener = new DialogListenerAdapter() {
            @Override
            public void onPositiveClick(android.support.v4.app.DialogFragment dialogFragment) {
                runnable.run();
            }
        };
        dialog.show(getSupportFragmentManager(), "data_loss");
    }

    @Override
    public final String getScreenName() {
        return "compose";
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        long activeTime = this.activeTime;
        // resumeTime above zero means a visible period is still open and is added to the stored
        // total, e.g. 5000 ms stored plus 2000 ms since resume gives 7000 ms.
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }
        intent.putExtra("extra_result_active_time", activeTime);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
