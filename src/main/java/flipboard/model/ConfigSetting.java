/*
 * Server settings read from config.json into public fields, one per key, plus a per-country map
 * whose entries carry their own CDN host. The class applies no conversion or default beyond Java's
 * field defaults.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;
import java.util.Map;

/**
 * config.json: the settings the server gives the app. Times are in seconds.
 */
public class ConfigSetting extends JsonBean {
    /**
     * Field names mirror the config keys, capitalization included, so renaming one would stop it
     * matching its key when fields are bound by name.
     */
    public String AccountHelpURLString;
    public boolean ActiveUserHasAccount;
    public int ActiveUserMinimumAppUsesLastPeriod;
    public int ActiveUserMinimumAppUsesPeriod;
    public int ActiveUserMinimumMagazineCount;
    public boolean AllowUsingPreloadedArticleContent;
    public String AppDownloadURL;
    public String AppDownloadURLChina;
    public String AppLatestVersion;
    public String AppMinimumVersion;
    public String AppRatingURL;
    /**
     * An int here, while other intervals such as MagazineFetchInterval are longs, so mixing them
     * in arithmetic widens to long.
     */
    public int AutomaticReloadMinimumTimeIntervalAway;
    public String BetaUsageV2Host;
    /**
     * List order is kept as read; the entries are ConditionalSection beans.
     */
    public List<ConditionalSection> ConditionalFirstLaunchSections;
    public int DaydreamFeedFetchInterval;
    public int DaydreamFeedFetchIntervalMax;
    public String DefaultMagazineImageURLString;
    public boolean DisablePeerToPeerSharing;
    public boolean DisplayRateMeOnlyIfHappyUser;
    public boolean EnableAuthorizationCodeCapture;
    public boolean EnableFacebookMessengerSharing;
    public boolean EnableGiftOfFlipboardReceiveFlow;
    public boolean EnableGiftOfFlipboardSendFlow;
    public boolean EnableItemEndOfArticleHTML;
    public boolean EnableItemEndPage;
    public boolean EnableSuggestedFollows;
    public boolean EnableUploadAnonymousData;
    public List<String> FacebookSingleSignOnPublishPermissions;
    public List<String> FacebookSingleSignOnReadPermissions;
    /**
     * Item counts for the first fetch and for each load-more; both are ints and stay 0 when unset.
     */
    public int FeedFetchInitialItemCount;
    public int FeedFetchLibraryTimeoutInterval;
    public int FeedFetchLoadMoreItemCount;
    public String FeedTemplateHTMLURLString;
    public boolean FirstRunNotificationEnabled;
    public long FirstRunNotificationInitialDelay;
    public int FirstRunNotificationMaxTimes;
    public long FirstRunNotificationRepeatDelay;
    public String FlipboardCDNHost;
    public String GoogleNotificationSenderID;
    public boolean HappyUserHasOwnLocale;
    public int HappyUserMinimumConnectedServices;
    public int HappyUserMinimumDaysSinceLastCrash;
    public int HappyUserMinimumDetailViewsSinceLastCrash;
    public int HappyUserMinimumFlipsSinceLastCrash;
    public boolean MagazineEnabled;
    public long MagazineFetchInterval;
    /**
     * A float, so fractional seconds are possible here, unlike the int and long intervals.
     */
    public float MarkLastPageReadDelay;
    public int MaxNumberEmailsPerLookupRequest;
    public int MaxSavedItemCount;
    public int MaxTimesToDisplayRateMe;
    public int MaxUpdateAlerts;
    public int MinLaunchesToDisplayRateMe;
    public int MinLaunchesToDisplayUpdate;
    public float MinTimeToDisplayRateMe;
    public float MinTimeToDisplayRateMeAfterRateLater;
    public int MinimumTopicPickerCount;
    public boolean ModifyUserAgentForTabletServiceLogin;
    /**
     * Seconds, as their names also say; an unset field stays 0.
     */
    public int NetworkConnectionTimeoutSeconds;
    public int NetworkReadTimeoutSeconds;
    public int NetworkWriteTimeoutSeconds;
    public long NotificationIdRefreshOnServerInterval;
    public int NumberOfTimesToShowGiftOfFlipboardNotificationsBanner;
    public long PauseNetworkAfterBackgroundedDelay;
    public long PauseNetworkAfterBackgroundedDelayWifi;
    /**
     * A float; this class enforces no range on it.
     */
    public float PerformanceUsageSample;
    public List<String> PhotoSaveDomainBlacklist;
    /**
     * Each Pins entry is a PinWrapper, and the list keeps the server's order.
     */
    public List<PinWrapper> Pins;
    public int PreloadItemContentWindowCellular;
    public float PreloadItemContentWindowWifi;
    public String PrivacyPolicyURLString;
    public List<String> PushNotificationSettings;
    public FLObject PushNotificationSettingsDefaults;
    public long RefetchSectionsAndConfigJSONBackgroundDuration;
    public String SearchTabTopicPickerBackgroundImageURLString;
    public int ShortenedURLCharacterCount;
    public List<String> SystemFontLanguages;
    public String TermsOfUseURLString;
    public List<String> TopicCountryCodes;
    public List<String> TopicLanguageCodes;
    public List<String> TopicLocales;
    public boolean TwitterSSOEnabled;
    public String UsageV2Host;
    public boolean UseCallToActionOnFacebookNativeAds;
    public boolean UseLayersToHideViewsInFlipUi;
    public List<String> WebViewAppIntentBlacklist;
    public boolean WidgetLogoHintEnabled;
    public boolean allowMetaDataRequestForSections;
    public long confirmEmailPromptDelayDays;
    public boolean enableFollowFlipboardOnServiceDialog;
    public boolean finishLaunchActivityIfTaskAlreadyExist;
    public int forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
    /**
     * Keyed by a country code string; each GeoCountryCode holds its own FlipboardCDNHost beside
     * the top-level FlipboardCDNHost, and a missing key gives null from the map.
     */
    public Map<String, GeoCountryCode> geoCountryCode;
    public int maxNumberWidgetItems;
    public boolean useHideOnCoverForWidget;

    /**
     * Settings that differ by the country of the user.
     */
    public static class GeoCountryCode extends JsonBean {
        /**
         * The only per-country setting this class holds.
         */
        public String FlipboardCDNHost;
    }
}
