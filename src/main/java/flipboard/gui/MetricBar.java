package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.model.Metric;

import java.util.List;

/**
 * A row of a profile's statistics (articles, followers, magazines...): each metric shows its value
 * over its name and carries the Metric as its tag. Only metrics of the clickable types react to
 * a tap.
 */
public class MetricBar extends LinearLayout {
    private List<String> clickableMetricTypes;

    public MetricBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MetricBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Types of the metrics that pass taps to their listener; null makes none clickable.
     */
    public void setClickableMetricTypes(List<String> types) {
        clickableMetricTypes = types;
    }

    public void addMetric(Metric metric, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(metric.value + "\n" + metric.displayName);
        view.setTag(metric);
        if (clickableMetricTypes != null && clickableMetricTypes.contains(metric.type)) {
            view.setOnClickListener(listener);
        }
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void clearMetrics() {
        removeAllViews();
    }

    /**
     * Empties the bar before another profile's metrics are loaded.
     */
    public void reset() {
        clearMetrics();
    }
}
