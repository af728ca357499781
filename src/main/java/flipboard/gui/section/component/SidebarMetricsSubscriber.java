/*
 * RxJava action that shows metrics from a list of sidebar groups. showMetrics runs once for each
 * group that has metrics, and each call starts with clearMetrics and applies its own cap. A null
 * list and groups without metrics are skipped.
 */
package flipboard.gui.section.component;

import flipboard.model.SidebarGroup;

import java.util.List;

import rx.functions.Action1;

public final class SidebarMetricsSubscriber implements Action1 {
    final MetricsComponent owner;

    public SidebarMetricsSubscriber(MetricsComponent metricsComponent) {
        this.owner = metricsComponent;
    }

    @Override
    public final void call(Object data) {
        List<SidebarGroup> groups = (List) data;
        if (groups != null) {
            for (SidebarGroup group : groups) {
                if (group.metrics != null) {
                    MetricsComponent.showMetrics(this.owner, group.metrics);
                }
            }
        }
    }
}
