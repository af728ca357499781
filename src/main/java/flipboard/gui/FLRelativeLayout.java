/*
 * Removes the physical left/right rules that duplicate a start/end rule on a child's
 * RelativeLayout params before the child is added, through both addView and addViewInLayout, so
 * only the start/end rule remains. This happens only on API 17 when the default locale's language
 * starts with "ar"; otherwise params pass through unchanged.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * A relative layout that supports RTL better than the default implementation.
 * <p/>
 * On API 17 with an Arabic locale, the below rules are removed from a child's layout params
 * when the matching start/end rule is also set.
 * <ul>
 *     <li>ALIGN_PARENT_LEFT</li>
 *     <li>ALIGN_PARENT_RIGHT</li>
 *     <li>LEFT_OF</li>
 *     <li>RIGHT_OF</li>
 *     <li>ALIGN_LEFT</li>
 *     <li>ALIGN_RIGHT</li>
 * </ul>
 */
public class FLRelativeLayout extends RelativeLayout {
    /**
     * Read once at class initialization, so a later change of the default locale is not seen.
     */
    static boolean isArabicLocale = Locale.getDefault().getLanguage().startsWith("ar");

    public FLRelativeLayout(Context context) {
        super(context);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        fixRtlRules(params);
        super.addView(child, index, params);
    }

    @Override protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        fixRtlRules(params);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * removeRule exists from API 17, which the version check below guarantees.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void fixRtlRules(ViewGroup.LayoutParams params) {
        // Params of other types are left alone. A rule value of 0 means unset, and any other
        // value, such as TRUE or an anchor id, means set. Each pair is checked on its own:
        // ALIGN_PARENT_LEFT plus ALIGN_PARENT_START drops only the left rule.
        if (params instanceof LayoutParams && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && isArabicLocale) {
            LayoutParams lp = (LayoutParams) params;
            int[] rules = lp.getRules();
            if (rules[ALIGN_PARENT_LEFT] != 0 && rules[ALIGN_PARENT_START] != 0) {
                lp.removeRule(ALIGN_PARENT_LEFT);
            }
            if (rules[ALIGN_PARENT_RIGHT] != 0 && rules[ALIGN_PARENT_END] != 0) {
                lp.removeRule(ALIGN_PARENT_RIGHT);
            }
            if (rules[LEFT_OF] != 0 && rules[START_OF] != 0) {
                lp.removeRule(LEFT_OF);
            }
            if (rules[RIGHT_OF] != 0 && rules[END_OF] != 0) {
                lp.removeRule(RIGHT_OF);
            }
            if (rules[ALIGN_LEFT] != 0 && rules[ALIGN_START] != 0) {
                lp.removeRule(ALIGN_LEFT);
            }
            if (rules[ALIGN_RIGHT] != 0 && rules[ALIGN_END] != 0) {
                lp.removeRule(ALIGN_RIGHT);
            }
        }
    }
}
