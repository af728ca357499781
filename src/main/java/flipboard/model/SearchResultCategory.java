package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

/**
 * One category of search results, with the id to ask for more of them.
 */
public class SearchResultCategory extends JsonBean {
    public String category;
    public String categoryTitle;
    public float categoryWeight;
    public List<SearchResultItem> searchResultItems;
    public String moreResult;
    public String feedType;
    public String service;
    public boolean showLocalResultNext;
}
