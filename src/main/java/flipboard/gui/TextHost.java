/*
 * Text operations on a widget: text, size, color, shadow and visibility.
 */
package flipboard.gui;

/**
 * Text operations exposed by a text widget.
 */
public interface TextHost {
    public void setTextSize(int unit, int size);

    public CharSequence getText();

    public float getTextSize();

    public void setShadowLayer(float radius, float dx, float dy, int color);

    public void setText(CharSequence text);

    public void setTextColor(int textColor);

    public void setVisibility(int visibility);

}
