package flipboard.model.flapresponse;

import flipboard.model.TopicInfo;

import java.util.List;

/**
 * The topics the server recommends for the topic picker.
 */
public class ServerTopicPickerResponse extends FlipboardBaseResponse {
    public List<TopicInfo> results;
}
