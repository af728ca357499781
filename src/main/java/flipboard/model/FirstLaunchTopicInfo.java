/*
 * Topic lists for first launch, split into three tranches plus a hierarchy. removeTopics deletes
 * entries whose remote id matches any given topic from each top-level list. checkDuplicates walks
 * all lists and their children with one shared map and throws on any repeat.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstLaunchTopicInfo extends JsonBean {
    public List<TopicInfo> alwaysFirstTrancheTopics;
    public List<TopicInfo> thirdTrancheTopics;
    public List<TopicInfo> secondTrancheTopics;
    public List<TopicInfo> topicHierarchy;

    public void removeTopics(List<TopicInfo> removeTopics) {
        if (removeTopics == null || removeTopics.isEmpty()) {
            return;
        }
        removeTopics(alwaysFirstTrancheTopics, removeTopics);
        removeTopics(secondTrancheTopics, removeTopics);
        removeTopics(thirdTrancheTopics, removeTopics);
        removeTopics(topicHierarchy, removeTopics);
    }

    private static void removeTopics(List<TopicInfo> topics, List<TopicInfo> removeTopics) {
        if (topics == null) {
            return;
        }
        // Iterator.remove lets entries be deleted during the walk without a
        // ConcurrentModificationException; children lists are not searched.
        Iterator<TopicInfo> i = topics.iterator();
        while (i.hasNext()) {
            TopicInfo topic = i.next();
            for (TopicInfo removeTopic : removeTopics) {
                // Topics with a null remoteid are never removed; break stops after the first
                // match.
                if (topic.remoteid != null && topic.remoteid.equals(removeTopic.remoteid)) {
                    i.remove();
                    break;
                }
            }
        }
    }

    public void checkDuplicates() {
        // One map serves all four lists, so an id found in both the second tranche and the
        // hierarchy counts as a duplicate.
        HashMap<String, String> idToTitleMap = new HashMap<String, String>();
        checkDuplicates(idToTitleMap, alwaysFirstTrancheTopics);
        checkDuplicates(idToTitleMap, secondTrancheTopics);
        checkDuplicates(idToTitleMap, thirdTrancheTopics);
        checkDuplicates(idToTitleMap, topicHierarchy);
    }

    private static void checkDuplicates(Map<String, String> idToTitleMap, List<TopicInfo> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        for (TopicInfo topicInfo : topics) {
            // A repeated id or a repeated title throws: two topics with different ids but the same
            // title fail, as do two with a null remoteid.
            if (idToTitleMap.containsKey(topicInfo.remoteid) || idToTitleMap.containsValue(topicInfo.title)) {
                throw new IllegalStateException("Duplicate topic: " + topicInfo.title + " | " + topicInfo.remoteid);
            } else {
                idToTitleMap.put(topicInfo.remoteid, topicInfo.title);
                // Recurses into children with the same map; null or empty children return at once.
                checkDuplicates(idToTitleMap, topicInfo.children);
            }
        }
    }
}
