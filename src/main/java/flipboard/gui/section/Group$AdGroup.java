package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.AdAssetPair;
import flipboard.service.Section;

/**
 * Single-ad group of type AD that also holds the assets for the ad.
 */
public class Group$AdGroup extends Group {
    public final AdAssetPair adAssets;

    public Group$AdGroup(Section section, SectionPageTemplate sectionPageTemplate, FeedItem ad, AdAssetPair adAssetPair) {
        super(section, sectionPageTemplate, ad, Group$Type.AD);
        adAssets = adAssetPair;
    }
}
