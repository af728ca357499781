package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class Ad$VideoInfo extends JsonBean {
    public String url;
    public Ad$MetricValues metric_values;
    public List<String> clickTrackingUrls;
    public String clickValue;
}
