package flipboard.app;

/**
 * Attribute arrays of the app's own views, read by index through obtainStyledAttributes (and
 * Barber). Each is the styleable of the same name in res/values/attrs.xml; the order of the
 * attributes there fixes the indices that the views read.
 */
public final class Styleables {
    public static final int[] FLStaticTextView = R.styleable.FLStaticTextView;
    public static final int[] FLLabelTextView = R.styleable.FLLabelTextView;
    public static final int[] FLTextView = R.styleable.FLTextView;
    public static final int[] FLEditText = R.styleable.FLEditText;
    public static final int[] FLToolbar = R.styleable.FLToolbar;
    public static final int[] IconButton = R.styleable.IconButton;
    public static final int[] FLFlippableVideoView = R.styleable.FLFlippableVideoView;
    public static final int[] FixedAspectRatioFrameLayout = R.styleable.FixedAspectRatioFrameLayout;
    public static final int[] CarouselView = R.styleable.CarouselView;
    public static final int[] FLDynamicGridView = R.styleable.FLDynamicGridView;
    public static final int[] SelectableTopicTagView = R.styleable.SelectableTopicTagView;
    public static final int[] TopicTagList = R.styleable.TopicTagList;
    public static final int[] HomeFeedCoverItem = R.styleable.HomeFeedCoverItem;
    public static final int[] FLPreference = R.styleable.FLPreference;
    public static final int[] FLLinearLayout = R.styleable.FLLinearLayout;

    private Styleables() {
    }
}
