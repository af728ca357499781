/*
 * Holds one service's configuration as read from JSON, and gives it to drawer lists as a
 * ContentDrawerListItemBase whose name, title and service key come from name and id. Most texts
 * are read straight from their fields. The share button titles are keys resolved through
 * FlipboardManager, and each prompt with a WithoutSubscription twin is chosen by pick from the
 * caller's allowSubscribe flag. copy clones the object, so one instance's plain fields can be
 * altered without touching the other's.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;

import java.util.List;

/**
 * A service of services.json: what the app may do with it, how its items and buttons read and how
 * its sign-in and subscription prompts look. The texts of the prompts come in two forms: one that
 * offers a subscription, and one (its name ending in "WithoutSubscription") for readers who can't
 * subscribe.
 */
public class ConfigService extends ContentDrawerListItemBase implements Cloneable {
    /**
     * Also the service key: getService returns id, unlike ConfigFolder, whose getService returns a
     * separate service field.
     */
    public String id;
    /**
     * getName, getTitle and displayName all return this same value, so one edit changes all three.
     */
    public String name;
    public String icon16URL;
    public String icon32URL;
    /**
     * icon64URL is the image getVerifiedImageURLOrDefault falls back to when verifiedImageURL is
     * null.
     */
    public String icon64URL;
    public String icon64OpaqueURL;
    public String verifiedImageURL;
    /**
     * Any field not set keeps its Java default: false for booleans, 0 for ints, null for objects
     * and lists.
     */
    public boolean canRead;
    public boolean canShare;
    public boolean canCompose;
    public boolean supportsLike;
    public boolean supportsUnlike;
    public String likeActionType;
    public String likeIconStyle;
    public String shareActionType;
    public String shareIconStyle;
    /**
     * Holds a key, not a title: primaryShareButtonTitle and secondaryShareButtonTitle pass their
     * keys to FlipboardManager.getDynamicString.
     */
    public String primaryShareButtonTitleKey;
    public String secondaryShareButtonTitleKey;
    public boolean supportsShareTargets;
    public boolean supportsMultipleSelectedShareTargets;
    public boolean supportsUnreadCounts;
    public boolean newestCommentsFirst;
    public String subsectionMethodName;
    public String authenticationMode;
    public String authenticationEndPoint;
    public String authenticationUserNameKey;
    public boolean showSignIn;
    public boolean isReadLaterService;
    public boolean isSubscriptionService;
    public String subscribeWebLink;
    /**
     * Has no WithoutSubscription twin and no accessor here; the per-device stateNonAuthenticated
     * fields further down go through pick.
     */
    public String stateNonAuthenticatedHTML;
    public String flipboardCompanyAccountUserId;
    public List<String> androidShareAppPackageName;
    public boolean defaultShareTextEnabled;
    public boolean hideLikesInSocialCard;
    public boolean displayUserNameInAvatarPopOver;
    public String profilePopOverUserNameFormat;
    public String tocServiceTileColor;
    public String tocSignInText;
    /**
     * Four separate sizes, one per device class and orientation; this class applies no unit or
     * fallback to them.
     */
    public int loginPageTabletLandscapeWidth;
    public int loginPageTabletLandscapeHeight;
    public int loginPageTabletPortraitWidth;
    public int loginPageTabletPortraitHeight;
    public String meteringInterstitialBackgroundUrl;
    public int meteringMaxArticleCountPerSession;
    public String meteringPartnerLogo;
    public String meteringRoadblockBackgroundUrl;
    public boolean audio;
    /**
     * The item strings come as separate singular and plural fields; this class makes no plural
     * choice between them.
     */
    public String singularShareItemString;
    public String pluralShareItemString;
    public String singularGenericItemString;
    public String pluralGenericItemString;
    public String shareItemPlaceholderString;
    public String pluralShareTargetDisplayName;
    public String pastTenseShareAlertTitle;
    public String pastTenseLikeAlertTitle;
    /**
     * The only prompt text without a WithoutSubscription twin; its accessor returns it unchanged
     * whatever the subscription case.
     */
    public String callToActionSubscribePrompt;
    public boolean fromServer;
    /**
     * From here on, each text X pairs with XWithoutSubscription, and the accessor taking
     * allowSubscribe chooses between the two through pick.
     */
    public String callToActionLeadPromptSignIn;
    /**
     * Leaving a WithoutSubscription field null makes the with-subscription text serve both cases.
     */
    public String callToActionLeadPromptSignInWithoutSubscription;
    public String callToActionLeadPromptSignInBoldSubstring;
    public String callToActionLeadPromptSignInBoldSubstringWithoutSubscription;
    public String callToActionButtonTitleForNonAuthenticated;
    public String callToActionButtonTitleForNonAuthenticatedWithoutSubscription;
    public String callToActionButtonLinkForNonAuthenticated;
    public String callToActionButtonLinkForNonAuthenticatedWithoutSubscription;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticated;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticatedWithoutSubscription;
    public String callToActionSubscribePromptForTabletNonAuthenticated;
    public String callToActionSubscribePromptForTabletNonAuthenticatedWithoutSubscription;
    public String callToActionLeadPromptUpgrade;
    public String callToActionLeadPromptUpgradeWithoutSubscription;
    public String callToActionLeadPromptUpgradeBoldSubstring;
    public String callToActionLeadPromptUpgradeBoldSubstringWithoutSubscription;
    public String callToActionUpgradePromptForSmartphone;
    public String callToActionUpgradePromptForSmartphoneWithoutSubscription;
    public String callToActionUpgradePromptForTablet;
    public String callToActionUpgradePromptForTabletWithoutSubscription;
    public String callToActionLeadPromptSubscribe;
    public String callToActionLeadPromptSubscribeWithoutSubscription;
    public String callToActionLeadPromptSubscribeBoldSubstring;
    public String callToActionLeadPromptSubscribeBoldSubstringWithoutSubscription;
    public String callToActionSubscribePromptForSmartphoneAuthenticated;
    public String callToActionSubscribePromptForSmartphoneAuthenticatedWithoutSubscription;
    public String callToActionSubscribePromptForTabletAuthenticated;
    public String callToActionSubscribePromptForTabletAuthenticatedWithoutSubscription;
    public String callToActionButtonTitleForNonSubscriber;
    public String callToActionButtonTitleForNonSubscriberWithoutSubscription;
    public String callToActionButtonLinkForNonSubscriber;
    public String callToActionButtonLinkForNonSubscriberWithoutSubscription;
    /**
     * The HTML state texts pair the same way and go through pick too.
     */
    public String stateAuthenticatedNonEntitledSmartphoneHTML;
    public String stateAuthenticatedNonEntitledSmartphoneHTMLWithoutSubscription;
    public String stateAuthenticatedNonEntitledTabletHTML;
    public String stateAuthenticatedNonEntitledTabletHTMLWithoutSubscription;
    public String stateAuthenticatedNonSubscriberSmartphoneHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneHTMLWithoutSubscription;
    public String stateAuthenticatedNonSubscriberTabletHTML;
    public String stateAuthenticatedNonSubscriberTabletHTMLWithoutSubscription;
    public String stateNonAuthenticatedSmartphoneHTML;
    public String stateNonAuthenticatedSmartphoneHTMLWithoutSubscription;
    public String stateNonAuthenticatedTabletHTML;
    public String stateNonAuthenticatedTabletHTMLWithoutSubscription;

    /**
     * Tells drawer adapters this item is a service, as ConfigFolder and ConfigSection report their
     * own types.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE_CONFIG_SERVICE;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getService() {
        return id;
    }

    /**
     * Same value as getName and getTitle, with no fallback when name is null.
     */
    public String displayName() {
        return name;
    }

    /**
     * Example: verifiedImageURL null and icon64URL set gives icon64URL; both null gives null.
     */
    public String getVerifiedImageURLOrDefault() {
        return verifiedImageURL != null ? verifiedImageURL : icon64URL;
    }

    /**
     * Never returns null, since the fallback is a literal.
     */
    public String getProfilePopOverUserNameFormat() {
        return profilePopOverUserNameFormat != null ? profilePopOverUserNameFormat : "@%s";
    }

    /**
     * Resolves the key through getDynamicString; a null key is passed on as is, and what comes
     * back depends on that lookup.
     */
    public String primaryShareButtonTitle() {
        return FlipboardManager.instance.getDynamicString(primaryShareButtonTitleKey);
    }

    public String secondaryShareButtonTitle() {
        return FlipboardManager.instance.getDynamicString(secondaryShareButtonTitleKey);
    }

    /**
     * This accessor and the ones down to callToActionSubscribePrompt return their fields
     * unchanged, with no fallback and no subscription choice.
     */
    public String singularShareItemString() {
        return singularShareItemString;
    }

    public String pluralShareItemString() {
        return pluralShareItemString;
    }

    public String singularGenericItemString() {
        return singularGenericItemString;
    }

    public String pluralGenericItemString() {
        return pluralGenericItemString;
    }

    public String shareItemPlaceholderString() {
        return shareItemPlaceholderString;
    }

    public String pluralShareTargetDisplayName() {
        return pluralShareTargetDisplayName;
    }

    public String pastTenseShareAlertTitle() {
        return pastTenseShareAlertTitle;
    }

    public String pastTenseLikeAlertTitle() {
        return pastTenseLikeAlertTitle;
    }

    public String tocSignInText() {
        return tocSignInText;
    }

    /**
     * No allowSubscribe overload exists for this text, unlike the callToAction getters below.
     */
    public String callToActionSubscribePrompt() {
        return callToActionSubscribePrompt;
    }

    /**
     * A copy, for showing the service with other details (an account's name and image).
     */
    public ConfigService copy() {
        // Uses clone(); with the default Object.clone the copy is shallow, so the
        // androidShareAppPackageName list would be shared and changing its contents would show in
        // both objects.
        try {
            return (ConfigService) clone();
        } catch (CloneNotSupportedException e) {
            // With Cloneable implemented, Object.clone does not throw this, so this branch is
            // treated as impossible.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns withSubscription when allowSubscribe is true or the WithoutSubscription text is
     * null, otherwise withoutSubscription. Cases: (true, A, B) gives A; (false, A, B) gives B;
     * (false, A, null) gives A, which may itself be null.
     */
    private static String pick(boolean allowSubscribe, String withSubscription, String withoutSubscription) {
        return allowSubscribe || withoutSubscription == null ? withSubscription : withoutSubscription;
    }

    /**
     * Example: allowSubscribe false with callToActionLeadPromptSignInWithoutSubscription set
     * returns that text; with it null, callToActionLeadPromptSignIn is returned.
     */
    public String callToActionLeadPromptSignIn(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionLeadPromptSignIn, callToActionLeadPromptSignInWithoutSubscription);
    }

    public String callToActionLeadPromptSignInBoldSubstring(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionLeadPromptSignInBoldSubstring, callToActionLeadPromptSignInBoldSubstringWithoutSubscription);
    }

    /**
     * Button title and link are chosen separately, so a title and a link from different cases can
     * be returned if only one of the twins is null.
     */
    public String callToActionButtonTitleForNonAuthenticated(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionButtonTitleForNonAuthenticated, callToActionButtonTitleForNonAuthenticatedWithoutSubscription);
    }

    /**
     * Links follow the same rule as titles, so a null link twin falls back to the
     * with-subscription link.
     */
    public String callToActionButtonLinkForNonAuthenticated(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionButtonLinkForNonAuthenticated, callToActionButtonLinkForNonAuthenticatedWithoutSubscription);
    }

    public String callToActionSubscribePromptForSmartphoneNonAuthenticated(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionSubscribePromptForSmartphoneNonAuthenticated, callToActionSubscribePromptForSmartphoneNonAuthenticatedWithoutSubscription);
    }

    public String callToActionSubscribePromptForTabletNonAuthenticated(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionSubscribePromptForTabletNonAuthenticated, callToActionSubscribePromptForTabletNonAuthenticatedWithoutSubscription);
    }

    public String callToActionLeadPromptUpgrade(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionLeadPromptUpgrade, callToActionLeadPromptUpgradeWithoutSubscription);
    }

    public String callToActionLeadPromptUpgradeBoldSubstring(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionLeadPromptUpgradeBoldSubstring, callToActionLeadPromptUpgradeBoldSubstringWithoutSubscription);
    }

    public String callToActionUpgradePromptForSmartphone(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionUpgradePromptForSmartphone, callToActionUpgradePromptForSmartphoneWithoutSubscription);
    }

    public String callToActionUpgradePromptForTablet(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionUpgradePromptForTablet, callToActionUpgradePromptForTabletWithoutSubscription);
    }

    public String callToActionLeadPromptSubscribe(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionLeadPromptSubscribe, callToActionLeadPromptSubscribeWithoutSubscription);
    }

    public String callToActionLeadPromptSubscribeBoldSubstring(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionLeadPromptSubscribeBoldSubstring, callToActionLeadPromptSubscribeBoldSubstringWithoutSubscription);
    }

    /**
     * Authenticated and NonAuthenticated prompts are separate fields and separate methods; the
     * caller picks the authentication case, and pick only settles the subscription case.
     */
    public String callToActionSubscribePromptForSmartphoneAuthenticated(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionSubscribePromptForSmartphoneAuthenticated, callToActionSubscribePromptForSmartphoneAuthenticatedWithoutSubscription);
    }

    public String callToActionSubscribePromptForTabletAuthenticated(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionSubscribePromptForTabletAuthenticated, callToActionSubscribePromptForTabletAuthenticatedWithoutSubscription);
    }

    public String callToActionButtonTitleForNonSubscriber(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionButtonTitleForNonSubscriber, callToActionButtonTitleForNonSubscriberWithoutSubscription);
    }

    public String callToActionButtonLinkForNonSubscriber(boolean allowSubscribe) {
        return pick(allowSubscribe, callToActionButtonLinkForNonSubscriber, callToActionButtonLinkForNonSubscriberWithoutSubscription);
    }

    /**
     * The HTML getters below follow the same rule; none of them picks by device, so callers choose
     * the Smartphone or Tablet method.
     */
    public String stateAuthenticatedNonEntitledSmartphoneHTML(boolean allowSubscribe) {
        return pick(allowSubscribe, stateAuthenticatedNonEntitledSmartphoneHTML, stateAuthenticatedNonEntitledSmartphoneHTMLWithoutSubscription);
    }

    public String stateAuthenticatedNonEntitledTabletHTML(boolean allowSubscribe) {
        return pick(allowSubscribe, stateAuthenticatedNonEntitledTabletHTML, stateAuthenticatedNonEntitledTabletHTMLWithoutSubscription);
    }

    public String stateAuthenticatedNonSubscriberSmartphoneHTML(boolean allowSubscribe) {
        return pick(allowSubscribe, stateAuthenticatedNonSubscriberSmartphoneHTML, stateAuthenticatedNonSubscriberSmartphoneHTMLWithoutSubscription);
    }

    public String stateAuthenticatedNonSubscriberTabletHTML(boolean allowSubscribe) {
        return pick(allowSubscribe, stateAuthenticatedNonSubscriberTabletHTML, stateAuthenticatedNonSubscriberTabletHTMLWithoutSubscription);
    }

    public String stateNonAuthenticatedSmartphoneHTML(boolean allowSubscribe) {
        return pick(allowSubscribe, stateNonAuthenticatedSmartphoneHTML, stateNonAuthenticatedSmartphoneHTMLWithoutSubscription);
    }

    /**
     * The last pair is the tablet non-authenticated HTML, chosen by the same pick rule.
     */
    public String stateNonAuthenticatedTabletHTML(boolean allowSubscribe) {
        return pick(allowSubscribe, stateNonAuthenticatedTabletHTML, stateNonAuthenticatedTabletHTMLWithoutSubscription);
    }
}
