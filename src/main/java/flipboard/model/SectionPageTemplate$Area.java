package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

/**
 * Rectangle within a template, given as fractions of the page.
 */
public class SectionPageTemplate$Area extends JsonBean {
    public float x;
    public float y;
    public float width;
    public float height;
    public List<String> allowedTypes;

    public boolean fullBleedPortrait;
    public boolean fullBleedLandscape;
    public boolean landscapeArea;

    /**
     * With landscape false and landscapeArea unset, x/y and width/height are swapped. For example,
     * width 0.3 and height 0.5 give getWidth(false) = 0.5.
     */
    public float getWidth(boolean landscape) {
        return (landscape || landscapeArea) ? width : height;
    }

    public float getHeight(boolean landscape) {
        return (landscape || landscapeArea) ? height : width;
    }

    public float getX(boolean landscape) {
        return (landscape || landscapeArea) ? x : y;
    }

    public float getY(boolean landscape) {
        return (landscape || landscapeArea) ? y : x;
    }

}
