/*
 * Describes one first-run section entry bound from JSON. It can nest further entries in
 * flipboardSections, has flags for dividers and section entries, and carries a rank.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class ChinaFirstRunSection extends JsonBean {
    public String title;
    public String imageURL;
    public String remoteid;
    public String subtitle;
    public boolean isDivider;
    public List<ChinaFirstRunSection> flipboardSections;
    public boolean isFlipboardSection;
    public int rank;
}
