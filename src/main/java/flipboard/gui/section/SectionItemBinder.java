/*
 * Lets an item view be measured, laid out, given an id and inverted like a view, and bound to an
 * item of a section.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface SectionItemBinder {
   int getMeasuredHeight();

   int getMeasuredWidth();

   void layout(int left, int top, int right, int bottom);

   void measure(int widthMeasureSpec, int heightMeasureSpec);

   void setId(int id);

   void setInverted(boolean inverted);

   void bindItem(Section section, FeedItem item);
}
