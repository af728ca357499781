/*
 * An Rx subscriber that takes a server topic-picker response and feeds it into a
 * TopicMagazinePickerCloud. A successful, non-empty response replaces the cloud's topic data, with
 * the shuffled results as the only tranche. Any other response, or an error, falls back to
 * reloadTopics. onCompleted then refreshes the picker, which rebuilds because topicInfo is now a
 * new object.
 */
package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;

import java.util.ArrayList;
import java.util.Collections;

import rx.Subscriber;

public final class TopicMagazinePickerCloudClosure extends Subscriber<ServerTopicPickerResponse> {
    final TopicMagazinePickerCloud cloud;

    public TopicMagazinePickerCloudClosure(TopicMagazinePickerCloud cloud) {
        super();
        this.cloud = cloud;
    }

    @Override
    public final void onNext(ServerTopicPickerResponse response) {
        if (response.success && response.results != null && !response.results.isEmpty()) {
            // Reassign topicInfo with the topics returned from the server.
            Collections.shuffle(response.results);
            cloud.topicInfo = new FirstLaunchTopicInfo();
            cloud.topicInfo.alwaysFirstTrancheTopics = response.results;
            cloud.topicInfo.secondTrancheTopics = new ArrayList<>();
            cloud.topicInfo.thirdTrancheTopics = new ArrayList<>();
            cloud.topicInfo.topicHierarchy = new ArrayList<>();

        } else {
            cloud.reloadTopics();
        }
    }

    @Override
    public final void onCompleted() {
        // After a fallback, reloadTopics has already refreshed with the same object, so this
        // refresh changes nothing further.
        cloud.refreshPickerList();
    }

    @Override
    public final void onError(Throwable e) {
        cloud.reloadTopics();
    }
}
