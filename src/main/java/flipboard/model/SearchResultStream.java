/*
 * A JSON bean holding search results as a list of categories.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class SearchResultStream extends JsonBean {
    public List<SearchResultCategory> stream;
}
