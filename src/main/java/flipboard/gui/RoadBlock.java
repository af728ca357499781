/*
 * Shows a metering road block page for one partner service and sends one usage event when the view
 * is detached if the page was seen. onFinishInflate must run before setService, because setService
 * fills the child views found there with the service's background, sign-in text, read-count and
 * explanation messages and logo. setFlipActive marks the page as displayed and setExitPath records
 * how the user left. onDetachedFromWindow combines both into the usage event, sent only if the
 * page was displayed.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.app.flipping.Flippable;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ImageLoader;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringViewSource;

public class RoadBlock extends FrameLayout implements Flippable, MeteringViewSource {
    /**
     * Service id set by setService; it is returned by getService, stored as the logo's tag, and
     * sent as the target of the usage event.
     */
    private String service;
    /**
     * Becomes true once the page is active at flip index 0 and is never reset; it gates the usage
     * event on detach.
     */
    private boolean pageDisplayed;
    private FLMediaView backgroundImage;
    private FLStaticTextView readCountText;
    private FLStaticTextView explanationText;
    private FLTextView signInLink;
    @Bind(R.id.road_block_logo)
    public ImageView serviceLogo;
    /**
     * How the user left the page; it stays cancel unless setExitPath is called before detach.
     */
    private MeteringHelper.ExitPath exitPath = MeteringHelper.ExitPath.cancel;

    public RoadBlock(Context context) {
        super(context);
    }

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoadBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setService(String service) {
        this.service = service;

        // The config lookup is dereferenced straight away, so the service must be known to the
        // manager.
        ConfigService configService = FlipboardManager.instance.getConfigService(service);
        ImageLoader.with(getContext()).load(configService.meteringRoadblockBackgroundUrl)
                .into(backgroundImage);

        String signInStatus = Format.format(getResources().getString(R.string.sign_in_link_format),
                configService.displayName());
        signInLink.setText(signInStatus);

        String statusMessage = MeteringHelper.getStatusMessage(configService);
        if (statusMessage != null) {
            // The max article count fills both the first and second format arguments and the
            // display name the third; a null status message leaves the inflated text in place.
            readCountText.setText(Format.format(statusMessage,
                    configService.meteringMaxArticleCountPerSession,
                    configService.meteringMaxArticleCountPerSession,
                    configService.displayName()));
        }

        String explanation = MeteringHelper.getExplanation(configService);
        if (explanation != null) {
            explanationText.setText(Format.format(explanation, configService.meteringMaxArticleCountPerSession));
        }

        ImageLoader.with(getContext()).load(configService.meteringPartnerLogo).into(serviceLogo);
        serviceLogo.setTag(service);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundImage = (FLMediaView) findViewById(R.id.background_image);
        readCountText = (FLStaticTextView) findViewById(R.id.read_count);
        explanationText = (FLStaticTextView) findViewById(R.id.explanation);
        signInLink = (FLTextView) findViewById(R.id.sign_in_link);
        // OR-ing in the underline flag keeps the paint flags already set.
        signInLink.setPaintFlags(signInLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The road block itself is stored as the tag of both links, so code holding only a clicked
        // link can reach this view through getTag.
        signInLink.setTag(this);

        FLTextView subscribeLink = (FLTextView) findViewById(R.id.subscribe_link);
        subscribeLink.setPaintFlags(subscribeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subscribeLink.setTag(this);

        // Binding runs last and fills serviceLogo, which setService loads the partner logo into.
        ButterKnife.bind(this);
    }

    @Override
    public final void setFlipActive(boolean isActive, int flipIndex) {
        // Only the first flip position counts, and a later call with isActive false does not clear
        // the flag.
        if (isActive && flipIndex == 0) {
            pageDisplayed = true;
        }
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.roadblockPage;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing is logged if the page was never active at index 0, so road blocks that were
        // built but never shown are not reported.
        if (pageDisplayed) {
            UsageEvent.create(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner)
                    .set(UsageEvent.CommonEventData.target_id, service)
                    .set(UsageEvent.CommonEventData.display_style, MeteringHelper.MeteringViewUsageType.roadblockPage)
                    .set(UsageEvent.CommonEventData.method, exitPath)
                    .submit();
        }
    }
}
