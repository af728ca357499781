/*
 * Carries one share through the pipeline. The image URI, text and section URL are marked
 * transient, so serializers that honor that modifier leave them out, while the source URL, id and
 * short URL are kept.
 */
package flipboard.sharepackages;

import android.net.Uri;

import flipboard.json.JsonBean;

public final class SharePackage extends JsonBean {
    public transient Uri imageUri;
    public transient String text;
    public transient String sectionUrl;
    public String sourceURL;
    public String id;
    public String shortURL;
}
