/*
 * Shows a sign-in, subscribe or upgrade prompt for a subscription service, or a summary of the
 * signed-in account, depending on the user's account state. showService picks the branch from the
 * service config and the current user's account, fills the views found in onFinishInflate, and
 * wires the action button to a link listener. It returns true when it has filled the view for
 * display and false when there is nothing to show; on false it does not hide the view itself.
 * highlightSubstring colours a bold part inside the lead prompts.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;

public class ServicePromptView extends LinearLayout {
    /**
     * Child views looked up in onFinishInflate; showService uses them, so the layout must be
     * inflated first.
     */
    FLButton actionButton;
    TextView promptText1;
    TextView promptText2;
    TextHost nameLabel;

    public ServicePromptView(Context context) {
        super(context);
    }

    public ServicePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionButton = (FLButton) findViewById(R.id.service_button);
        promptText1 = (TextView) findViewById(R.id.service_prompt_text1);
        promptText2 = (TextView) findViewById(R.id.service_prompt_text2);
        nameLabel = (FLLabelTextView) findViewById(R.id.service_prompt_name);
    }

    public final boolean showService(String item, final boolean allowAccountView) {
        // Replaced on every call, so repeated calls do not stack listeners.
        setOnClickListener(new ServicePromptView$1(this));

        // A null item, a service not delivered by the server, or a non-subscription service all
        // return false without touching any child view.
        if (item != null) {
            ConfigService service = FlipboardManager.instance.getConfigService(item);
            if (service.fromServer && service.isSubscriptionService) {
                Account account = FlipboardManager.instance.currentUser.getAccountByService(item);

                // Subscribing is offered only on standard devices, and only when there is no
                // account or the account's service allows it; every config text lookup below takes
                // this flag.
                final boolean allowSubscribe = FlipboardManager.isStandardDevice && (account == null || account.userService.allowedToSubscribe);
                final boolean phone = FlipboardApplication.instance.isPhone();

                FLMediaView icon = (FLMediaView) findViewById(R.id.service_prompt_icon);

                // A missing account or one without full access gets a prompt; full access goes to
                // the account card branch.
                if (account == null || !account.hasFullAccess()) {
                    setVisibility(VISIBLE);
                    // Link movement makes links inside the HTML prompt texts tappable.
                    promptText1.setMovementMethod(LinkMovementMethod.getInstance());
                    promptText2.setMovementMethod(LinkMovementMethod.getInstance());
                    TextView descriptionLabel = (TextView) findViewById(R.id.service_prompt_description);
                    descriptionLabel.setText(highlightSubstring(service.callToActionLeadPromptSignIn(allowSubscribe), service.callToActionLeadPromptSignInBoldSubstring(allowSubscribe)));
                    String buttonTitle;
                    String buttonLink;
                    if (account == null) {
                        // not authenticated version
                        promptText1.setVisibility(GONE);
                        ImageLoader.with(getContext()).load(service.getIcon()).into(icon);
                        nameLabel.setVisibility(GONE);
                        descriptionLabel.setText(highlightSubstring(service.callToActionLeadPromptSignIn(allowSubscribe), service.callToActionLeadPromptSignInBoldSubstring(allowSubscribe)));
                        buttonTitle = service.callToActionButtonTitleForNonAuthenticated(allowSubscribe);
                        buttonLink = service.callToActionButtonLinkForNonAuthenticated(allowSubscribe);
                        // The button shows only with a non-empty title and a non-null link; its
                        // listener adds the from parameter to the link.
                        if (buttonTitle != null && buttonTitle.length() > 0 && buttonLink != null) {
                            actionButton.setVisibility(VISIBLE);
                            actionButton.setText(buttonTitle);
                            actionButton.setOnClickListener(new ServicePromptView$3(this, buttonLink));
                        } else {
                            actionButton.setVisibility(GONE);
                        }
                        String subscribePrompt;
                        String tmp = null;
                        // The device-specific prompt is tried first, falling back to the general
                        // subscribe prompt when it is null.
                        if (phone) {
                            tmp = service.callToActionSubscribePromptForSmartphoneNonAuthenticated(allowSubscribe);
                        } else {
                            tmp = service.callToActionSubscribePromptForTabletNonAuthenticated(allowSubscribe);
                        }
                        if (tmp == null) {
                            tmp = service.callToActionSubscribePrompt();
                        }
                        subscribePrompt = tmp;
                        if (subscribePrompt != null) {
                            // Prompt text is parsed as HTML.
                            promptText1.setText(Html.fromHtml(subscribePrompt));
                            promptText1.setVisibility(View.VISIBLE);
                        } else {
                            promptText1.setVisibility(GONE);
                        }
                        return true;
                    } else {
                        // authenticated, without full access
                        ImageLoader.with(getContext()).load(account.getIcon()).into(icon);
                        nameLabel.setVisibility(VISIBLE);
                        nameLabel.setText(account.getName());
                        descriptionLabel.setText(account.userService.subscriptionLevelDisplayName);
                        CharSequence leadPrompt;
                        String subscribePrompt2;
                        // Paid subscribers get the upgrade texts; others get the subscribe texts
                        // and the non-subscriber button.
                        if (account.hasPaidSubscription()) {
                            leadPrompt = highlightSubstring(service.callToActionLeadPromptUpgrade(allowSubscribe), service.callToActionLeadPromptUpgradeBoldSubstring(allowSubscribe));
                            if (phone) {
                                subscribePrompt2 = service.callToActionUpgradePromptForSmartphone(allowSubscribe);
                            } else {
                                subscribePrompt2 = service.callToActionUpgradePromptForTablet(allowSubscribe);
                            }
                            if (subscribePrompt2 != null && subscribePrompt2.length() > 0) {
                                promptText2.setVisibility(View.VISIBLE);
                                promptText2.setText(Html.fromHtml(subscribePrompt2));
                            } else {
                                promptText2.setVisibility(GONE);
                            }
                        } else {
                            leadPrompt = highlightSubstring(service.callToActionLeadPromptSubscribe(allowSubscribe), service.callToActionLeadPromptSubscribeBoldSubstring(allowSubscribe));
                            if (phone) {
                                subscribePrompt2 = service.callToActionSubscribePromptForSmartphoneAuthenticated(allowSubscribe);
                            } else {
                                subscribePrompt2 = service.callToActionSubscribePromptForTabletAuthenticated(allowSubscribe);
                            }
                            if (subscribePrompt2 != null && subscribePrompt2.length() > 0) {
                                promptText2.setVisibility(View.VISIBLE);
                                promptText2.setText(Html.fromHtml(subscribePrompt2));
                            } else {
                                promptText2.setVisibility(GONE);
                            }
                            buttonTitle = service.callToActionButtonTitleForNonSubscriber(allowSubscribe);
                            buttonLink = service.callToActionButtonLinkForNonSubscriber(allowSubscribe);
                            if (buttonTitle != null && buttonTitle.length() > 0 && buttonLink != null) {
                                actionButton.setVisibility(VISIBLE);
                                actionButton.setText(buttonTitle);
                                // This listener opens the link unchanged, unlike the
                                // non-authenticated button's.
                                actionButton.setOnClickListener(new ServicePromptView$2(this, buttonLink));
                            } else {
                                actionButton.setVisibility(GONE);
                            }
                        }
                        // Hidden when the lead prompt is null or empty, including when
                        // highlightSubstring was given a null string.
                        if (leadPrompt != null && leadPrompt.length() > 0) {
                            promptText1.setVisibility(VISIBLE);
                            promptText1.setText(leadPrompt);
                        } else {
                            promptText1.setVisibility(GONE);
                        }
                        return true;
                    }
                } else {
                    // With full access the view is shown only as an account card, and only when
                    // the caller allows it.
                    if (allowAccountView) {
                        promptText1.setVisibility(GONE);
                        promptText2.setVisibility(GONE);
                        actionButton.setVisibility(GONE);
                        setVisibility(VISIBLE);
                        nameLabel.setVisibility(VISIBLE);
                        nameLabel.setText(account.getName());
                        ImageLoader.with(getContext()).load(account.getIcon()).into(icon);
                        ((TextHost) findViewById(R.id.service_prompt_description)).setText(account.userService.subscriptionLevelDisplayName);
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Colours the first occurrence of subString inside string and returns a spannable; with either
     * argument null or no match it returns string as is, which may be null. Example: "Get 3 free"
     * with "free" gives index 6 and a span from 6 to 10.
     */
    private CharSequence highlightSubstring(String string, String subString) {
        CharSequence prompt = string;
        if (subString != null && string != null) {
            int index = string.indexOf(subString);
            if (index >= 0) {
                SpannableString ss = new SpannableString(string);
                ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_white)), index, index + subString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                prompt = ss;
            }
        }
        return prompt;
    }
}
