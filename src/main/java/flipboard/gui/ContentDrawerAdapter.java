/*
 * Backs a list view of content drawer entries held in one in-memory list. getItemViewType maps
 * each item's type code onto eight recycled view types, and getView builds or rebinds the matching
 * row through a holder object kept in the view's tag. Image rows load through ImageLoader and are
 * resized from the parent's measured width. Each method that changes the list first passes
 * checkUiThread and then calls notifyDataSetChanged. setItems can cut the incoming list down to
 * folders when favoritesOnly is set, and topicPickerView records which recycled view last showed a
 * given section.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigBrick;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.DualBrick;
import flipboard.model.SearchResultHeader;
import flipboard.model.SearchResultHeader.HeaderType;
import flipboard.model.SectionListItem;
import flipboard.model.TripleBrick;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Row ids are positions and hasStableIds is false, so the list view can't track a row across
 * inserts or removals.
 */
public final class ContentDrawerAdapter extends BaseAdapter {
    /**
     * Tag used for the debug traces written while binding rows in getView.
     */
    public static Log log = Log.get("contentdrawer");
    /**
     * Read once from the application context, then used by getIdentifier to turn an item's icon
     * string into a drawable resource of this package.
     */
    protected final String packageName;
    /**
     * Backing list read by getCount, getItemViewType, getView and isEnabled. The mutators below
     * change it in place, so the same instance lives for the adapter's whole life.
     */
    protected List<ContentDrawerListItem> items;
    protected LayoutInflater inflater;
    protected FlipboardActivity activity;
    /**
     * Set in getView when a brick row is bound to the section whose remoteid is
     * synthetic/topicPicker. Cleared when that same view is rebound to another section, or by
     * setItems. Null when no row currently shows that section.
     */
    public View topicPickerView;

    /** The loading item that was added. May be null if no loading item was added. */
    protected ContentDrawerListItem loadingItem;

    /**
     * Read only inside setItems, so changing it has no effect until the next setItems call.
     */
    public boolean favoritesOnly;
    /** Set when the content guide was opened from the discovery tab. */
    public boolean openedFromDiscovery;

    /**
     * The list starts empty, so getCount returns 0 until items are added. The inflater comes from
     * the activity, so inflated rows use the activity's theme.
     */
    public ContentDrawerAdapter(final FlipboardActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        packageName = FlipboardManager.instance.context.getPackageName();
    }

    @Override
    public final int getCount() {
        // Includes the loading row while it is shown.
        return items.size();
    }

    public final ContentDrawerListItem getItemAt(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for positions outside 0 to size minus 1.
        // getView and getItemViewType guard against this, and this method does not.
        return items.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is the id, so an id changes whenever an item before it is inserted or
        // removed.
        return position;
    }

    public final List<ContentDrawerListItem> getItems() {
        return items;
    }

    @Override
    public final boolean hasStableIds() {
        // Must stay false because getItemId returns positions, not identities.
        return false;
    }

    @Override
    public final int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie between 0 and this count minus
        // 1. The largest value returned below is 7, so adding a view type means raising this
        // number.
        return 8;
    }

    @Override
    public final int getItemViewType(int position) {
        // A position past the end gets type 0 instead of throwing, the same range check that
        // getView and isEnabled use.
        if (position >= items.size() || items.isEmpty()) {
            return 0;
        }
        ContentDrawerListItem o = items.get(position);
        // Each item type code maps to a view type, and unknown codes fall to 0. For example, a
        // type 12 header whose HeaderType is Top gets 6, and any other type 12 gets 7. A type 4
        // section only gets 3 when it has a brick; without one it shares 0 with the default row.
        int type = o.getItemType();

        if (type == 2) {
            return 1;
        } else if (type == 1) {
            return 2;
        } else if (type == 4 && ((ConfigSection) o).brick != null) {
            return 3;
        } else if (type == 10) {
            return 4;
        } else if (type == 11) {
            return 5;
        } else if (type == 12) {
            // The two header kinds inflate different layouts with different holder classes, so
            // they need separate view types. If they shared one, the tag cast in getView would
            // fail on a recycled view.
            return ((SearchResultHeader) o).type == HeaderType.Top ? 6 : 7;
        }
        return 0;
    }

    @Override
    public final View getView(int position, View convertView_, ViewGroup parent) {
        // Copied so the branches below can replace it with a freshly inflated view.
        View convertView = convertView_;
        // Out-of-range positions hand back the recycled view untouched, which may be null.
        if (position >= items.size() || items.isEmpty()) {
            return convertView;
        }
        ContentDrawerListItem o = items.get(position);

        // Each branch tests the same conditions as getItemViewType, which is what makes
        // convertView's tag hold the holder class that branch casts it to.
        if (o.getItemType() == 11) {
            // loading row
            if (convertView == null) {
                // This layout has no holder because nothing in it is bound per item.
                convertView = inflater.inflate(R.layout.content_drawer_row_loading, parent, false);
            }
        } else if (o.getItemType() == 1) {
            SectionViewHolder holder;
            if (convertView != null) {
                holder = (SectionViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
                holder = new SectionViewHolder();
                holder.item = (TextHost) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
            // Reset on every bind, because the favorites case below may have set GONE on this
            // recycled view.
            holder.item.setVisibility(View.VISIBLE);
            ContentDrawerListItemHeader header = (ContentDrawerListItemHeader) o;
            // A header whose category matches the localized add-more-favorites title, ignoring
            // case, shows the user's flipboard account name in place of the header title.
            if (header.category != null &&
                    header.category.equalsIgnoreCase(activity.getResources().getString(R.string.add_more_favorites_title))) {
                boolean showHeader = false;
                User user = FlipboardManager.instance.currentUser;
                String flipboardAccount = null;
                if (user.hasAccountForService("flipboard")) {
                    Account account = user.getAccountByService("flipboard");
                    showHeader = true;
                    String name = account.getName();
                    // TextUtils.isEmpty is true for both null and an empty string, and in either
                    // case the account's screenname is shown instead.
                    if (TextUtils.isEmpty(name)) {
                        flipboardAccount = account.userService.screenname;
                    } else {
                        flipboardAccount = name;
                    }
                }
                if (showHeader) {
                    holder.item.setText(flipboardAccount);
                } else {
                    // With no flipboard account the title view is hidden, but the row itself stays
                    // in the list.
                    holder.item.setVisibility(View.GONE);
                }
            } else {
                holder.item.setText(header.title);
            }
        } else if (o.getItemType() == 2) {
            ContentViewHolder holder;
            if (convertView != null) {
                holder = (ContentViewHolder) convertView.getTag();
                holder.media.reset();
            } else {
                convertView = inflater.inflate(R.layout.content_drawer_row_account, parent, false);
                holder = new ContentViewHolder();
                convertView.setTag(holder);
                holder.media = (FLMediaView) convertView.findViewById(R.id.listview_icon);
                holder.firstItem = (TextHost) convertView.findViewById(R.id.toptext);
                holder.thirdItem = (TextHost) convertView.findViewById(R.id.bottomtext);
                holder.container = (ViewGroup) convertView.findViewById(R.id.content_drawer_row_root);
            }
            FLMediaView mediaView = holder.media;
            // Forced visible on every bind, so a recycled row always shows its icon.
            DisplayUtil.setVisibility(mediaView, View.VISIBLE);

            // add the service icon
            log.debug("o.getIcon %s", o.getIcon());
            ImageLoader.with(inflater.getContext()).load(o.getIcon()).into(mediaView);
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            // The same LayoutParams object is edited in place, with both sides set to the account
            // icon size.
            params.width = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_flaccount_icon_size);
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.content_drawer_flaccount_icon_size);
            TextHost topText = holder.firstItem;
            TextHost bottomText = holder.thirdItem;
            String title = o.getName();

            topText.setText(title);
            bottomText.setText(o.getDescription());
        } else if (o.getItemType() == 4 && ((ConfigSection) o).brick != null) {
            FeedItemViewHolder holder;
            // **** ITEM WITH AN IMAGE!
            if (convertView != null) {
                holder = (FeedItemViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.content_drawer_row_bricks, parent, false);
                holder = new FeedItemViewHolder();
                convertView.setTag(holder);
                Context context = inflater.getContext();
                Resources res = context.getResources();
                // The three tiles reuse the same child ids, so each view is looked up inside its
                // tile. The first tile holds mainMedia, title, caption and bottomDivider. The
                // second holds secondMedia, subtitle, byline and spacer. The third holds
                // thirdMedia, footer, timestamp and overlay.
                holder.mainMedia = (FLMediaView) convertView.findViewById(R.id.firstSectionTile).findViewById(R.id.brickImage);
                holder.mainMedia.setForeground(res.getDrawable(R.drawable.rich_item_white_selector));
                holder.secondMedia = (FLMediaView) convertView.findViewById(R.id.secondSectionTile).findViewById(R.id.brickImage);
                holder.secondMedia.setForeground(res.getDrawable(R.drawable.rich_item_white_selector));
                holder.thirdMedia = (FLMediaView) convertView.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickImage);
                holder.thirdMedia.setForeground(res.getDrawable(R.drawable.rich_item_white_selector));
                holder.title = (FLStaticTextView) convertView.findViewById(R.id.firstSectionTile).findViewById(R.id.brickTitle);
                holder.subtitle = (FLStaticTextView) convertView.findViewById(R.id.secondSectionTile).findViewById(R.id.brickTitle);
                holder.footer = (FLStaticTextView) convertView.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickTitle);
                holder.caption = (FLStaticTextView) convertView.findViewById(R.id.firstSectionTile).findViewById(R.id.brickAuthor);
                holder.byline = (FLStaticTextView) convertView.findViewById(R.id.secondSectionTile).findViewById(R.id.brickAuthor);
                holder.timestamp = (FLStaticTextView) convertView.findViewById(R.id.thirdSectionTile).findViewById(R.id.brickAuthor);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.brickImageContainer);

                holder.topRow = (RelativeLayout) convertView.findViewById(R.id.secondSectionTile);
                holder.bottomRow = (RelativeLayout) convertView.findViewById(R.id.thirdSectionTile);

                holder.topDivider = convertView.findViewById(R.id.subhead_divider);
                holder.badge = (FLLabelTextView) convertView.findViewById(R.id.subhead);


                holder.bottomDivider = convertView.findViewById(R.id.firstSectionTile).findViewById(R.id.brick_gradient);

                holder.spacer = convertView.findViewById(R.id.secondSectionTile).findViewById(R.id.brick_gradient);
                holder.overlay = convertView.findViewById(R.id.thirdSectionTile).findViewById(R.id.brick_gradient);
            }

            // Draw the header above the brick
            ConfigSection info = (ConfigSection) o;
            // The literal is on the left, so a null remoteid simply fails the comparison.
            if ("synthetic/topicPicker".equals(info.remoteid)) {
                // Remember which view currently shows the topic picker
                topicPickerView = convertView;
            } else if (convertView == topicPickerView) {
                topicPickerView = null;
            }

            // Show or hide badge
            if (!TextUtils.isEmpty(info.subhead)) {
                holder.badge.setText(info.subhead);
                holder.badge.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
                holder.badge.setVisibility(View.GONE);
            }

            // **** MAIN BRICK
            holder.mainMedia.reset();
            ImageLoader.with(activity).load(info.brick.getImageURL()).placeholder(R.drawable.light_gray_box).into(holder.mainMedia);

            // Starts as an empty string so a recycled caption is always overwritten. It becomes
            // the toc_magazine_byline format filled with the author name only when the brick shows
            // authors and the author name exists.
            String text = "";
            if ((info.brick == null || info.brick.showAuthor) && info.author != null && info.author.authorDisplayName != null) {
                text = Format.format(activity.getResources().getString(R.string.toc_magazine_byline), info.author.authorDisplayName);
            }
            holder.caption.setText(text);
            // If the brick hides titles, the title view gets an empty string instead of the
            // section title.
            if (info.brick != null && !info.brick.showTitle) {
                text = "";
            } else {
                text = info.title;
            }
            holder.title.setText(text);
            // The gradient on the first tile is shown only when that tile has an author or a title
            // to draw over the image.
            boolean hasContent = info.brick.showAuthor || info.brick.showTitle;
            DisplayUtil.setVisibility(holder.bottomDivider, (hasContent ? View.VISIBLE : View.GONE));

            // Skipped until the parent has been measured, and when the brick has no width. In that
            // case the tile keeps whatever size its params already had.
            if (parent.getWidth() > 0 && info.brick.width > 0) {
                // Scale the brick to the available width
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mainMedia.getLayoutParams();
                // Worked example: a parent 1080 wide with padding 24 on each side leaves 1032. A
                // brick of 516 by 300 gives a scale of 2.0, so the tile becomes 1032 by 600.
                float width = (float) (parent.getWidth() - (holder.contentLayout.getPaddingLeft() + holder.contentLayout.getPaddingRight()));

                float widthMax = info.brick.width;
                float heightMax = info.brick.height;
                float scale = width / widthMax;
                // The params can be null for a view not yet attached, so new RelativeLayout params
                // are created in that case.
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(Math.round(widthMax * scale), Math.round(scale * heightMax));
                } else {
                    layoutParams.width = Math.round(widthMax * scale);
                    layoutParams.height = Math.round(scale * heightMax);
                }
                holder.mainMedia.setLayoutParams(layoutParams);
                holder.mainMedia.setTag(o);
            }

            // Configure Dual Bricks
            if (info.brick.isDualBrick()) {
                DualBrick dualBrick = ((DualBrick) info.brick);
                // A dual brick without a child shows only the main tile; both extra tiles are
                // hidden.
                if (dualBrick.childBrick != null) {
                    int brickwidth = holder.mainMedia.getLayoutParams().width;
                    int brickheight = holder.mainMedia.getLayoutParams().height;
                    if (brickwidth > 0 && brickheight > 0) {
                        holder.mainMedia.getLayoutParams().width = brickwidth / 2;
                        holder.mainMedia.getLayoutParams().height = brickheight / 2;

                        log.debug("dual brick padding %s", holder.secondMedia.getPaddingLeft());
                        holder.secondMedia.getLayoutParams().width = brickwidth / 2;
                        holder.secondMedia.getLayoutParams().height = brickheight / 2;
                    }

                    holder.secondMedia.reset();
                    ImageLoader.with(activity).load(dualBrick.childBrick.getImageURL()).placeholder(R.drawable.light_gray_box).into(holder.secondMedia);
                    // Dual layout: the second tile is shown and the third is GONE.
                    DisplayUtil.setVisibility(holder.topRow, View.VISIBLE);
                    DisplayUtil.setVisibility(holder.bottomRow, View.GONE);

                    holder.byline.setText(getAuthorByline(dualBrick.childBrick));
                    holder.subtitle.setText(getBrickTitle(dualBrick.childBrick));

                    hasContent = dualBrick.childBrick.showAuthor || dualBrick.childBrick.showTitle;
                    DisplayUtil.setVisibility(holder.spacer, (hasContent ? View.VISIBLE : View.GONE));
                    // The second tile is tagged with the child's section, while the main tile
                    // keeps the list item set above.
                    holder.secondMedia.setTag(dualBrick.childBrick.section);
                } else {
                    DisplayUtil.setVisibility(holder.topRow, View.GONE);
                    DisplayUtil.setVisibility(holder.bottomRow, View.GONE);
                }
                // Configure Triple Bricks
            } else if (info.brick.isTripleBrick()) {
                // Removes any click listener left on the recycled row before it is bound as a
                // triple brick.
                convertView.setOnClickListener(null);

                int brickwidth = holder.mainMedia.getLayoutParams().width;
                int brickheight = holder.mainMedia.getLayoutParams().height;

                if (brickwidth > 0 && brickheight > 0) {
                    // for tripled bricks, give all three bricks the same size,
                    // a third of the computed brick size.
                    holder.mainMedia.getLayoutParams().width = brickwidth / 3;
                    // In the example, 1032 by 600 becomes 344 wide and 200 minus
                    // header_title_minimum tall. The second and third tiles are then set to those
                    // same values.
                    holder.mainMedia.getLayoutParams().height = brickheight / 3 - activity.getResources().getDimensionPixelSize(R.dimen.header_title_minimum);
                    holder.thirdMedia.getLayoutParams().width = holder.secondMedia.getLayoutParams().width = holder.mainMedia.getLayoutParams().width;
                    holder.thirdMedia.getLayoutParams().height = holder.secondMedia.getLayoutParams().height = holder.mainMedia.getLayoutParams().height;
                }

                TripleBrick tripleBrick = (TripleBrick) info.brick;
                // There are three cases: both columns present, only the second column, or anything
                // else. A third column without a second one falls into the last case.
                if (tripleBrick.secondColumn != null && tripleBrick.thirdColumn != null) {
                    holder.secondMedia.reset();
                    ImageLoader.with(activity).load(tripleBrick.secondColumn.getImageURL()).placeholder(R.drawable.light_gray_box).into(holder.secondMedia);
                    holder.thirdMedia.reset();
                    ImageLoader.with(activity).load(tripleBrick.thirdColumn.getImageURL()).placeholder(R.drawable.light_gray_box).into(holder.thirdMedia);

                    DisplayUtil.setVisibility(holder.secondMedia, View.VISIBLE);
                    DisplayUtil.setVisibility(holder.thirdMedia, View.VISIBLE);
                    DisplayUtil.setVisibility(holder.topRow, View.VISIBLE);
                    DisplayUtil.setVisibility(holder.bottomRow, View.VISIBLE);

                    holder.byline.setText(getAuthorByline(tripleBrick.secondColumn));
                    holder.subtitle.setText(getBrickTitle(tripleBrick.secondColumn));
                    holder.timestamp.setText(getAuthorByline(tripleBrick.thirdColumn));
                    holder.footer.setText(getBrickTitle(tripleBrick.thirdColumn));

                    hasContent = tripleBrick.secondColumn.showAuthor || tripleBrick.secondColumn.showTitle;
                    DisplayUtil.setVisibility(holder.spacer, (hasContent ? View.VISIBLE : View.GONE));

                    hasContent = tripleBrick.thirdColumn.showAuthor || tripleBrick.thirdColumn.showTitle;
                    DisplayUtil.setVisibility(holder.overlay, (hasContent ? View.VISIBLE : View.GONE));

                    holder.secondMedia.setTag(tripleBrick.secondColumn.section);
                    holder.thirdMedia.setTag(tripleBrick.thirdColumn.section);
                } else if (tripleBrick.secondColumn != null) {
                    // show just one column
                    holder.secondMedia.reset();
                    ImageLoader.with(activity).load(tripleBrick.secondColumn.getImageURL()).placeholder(R.drawable.light_gray_box).into(holder.secondMedia);
                    DisplayUtil.setVisibility(holder.secondMedia, View.VISIBLE);
                    // INVISIBLE rather than GONE, so the empty third tile still takes up its place
                    // in the row.
                    DisplayUtil.setVisibility(holder.thirdMedia, View.INVISIBLE);
                    DisplayUtil.setVisibility(holder.topRow, View.VISIBLE);
                    DisplayUtil.setVisibility(holder.bottomRow, View.INVISIBLE);

                    holder.byline.setText(getAuthorByline(tripleBrick.secondColumn));
                    holder.subtitle.setText(getBrickTitle(tripleBrick.secondColumn));

                    hasContent = tripleBrick.secondColumn.showAuthor || tripleBrick.secondColumn.showTitle;
                    DisplayUtil.setVisibility(holder.spacer, (hasContent ? View.VISIBLE : View.GONE));

                    holder.secondMedia.setTag(tripleBrick.secondColumn.section);
                } else {
                    // if both columns are null, don't show the triple brick
                    holder.secondMedia.reset();
                    holder.thirdMedia.reset();
                    DisplayUtil.setVisibility(holder.secondMedia, View.INVISIBLE);
                    DisplayUtil.setVisibility(holder.thirdMedia, View.INVISIBLE);
                    DisplayUtil.setVisibility(holder.topRow, View.INVISIBLE);
                    DisplayUtil.setVisibility(holder.bottomRow, View.INVISIBLE);
                }
            } else {
                // configure single bricks
                DisplayUtil.setVisibility(holder.topRow, View.GONE);
                DisplayUtil.setVisibility(holder.bottomRow, View.GONE);
            }
        } else if (o.getItemType() == 10) {
            ContentViewHolder holder;

            log.debug("item type guideswitch convertview %s - %s", convertView, (convertView != null ? convertView.getTag() : null));

            // A recycled view is reused only if its container already has a width. Otherwise a
            // fresh layout is inflated, so a row that was never measured is thrown away.
            if (convertView != null && ((ContentViewHolder) convertView.getTag()).container.getWidth() > 0) {
                holder = (ContentViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.content_drawer_row_guideswitcher, parent, false);
                holder = new ContentViewHolder();
                convertView.setTag(holder);
                holder.firstItem = (TextHost) convertView.findViewById(R.id.toptext);
                holder.thirdItem = (TextHost) convertView.findViewById(R.id.bottomtext);
                holder.container = (ViewGroup) convertView.findViewById(R.id.root_container);
            }
            TextHost topText = holder.firstItem;
            TextHost bottomText = holder.thirdItem;

            topText.setText(o.getTitle());
            bottomText.setText(o.getDescription());

            // A new listener wrapping this adapter is attached on every bind.
            holder.container.setOnClickListener(new GuideSwitcherClickListener(this));

            // Give the row full width once the parent has been measured
            log.debug("parent %s and root %s", parent.getWidth(), holder.container.getWidth());
            // Once the parent has a width but the container still measures 0, the container gets
            // MATCH_PARENT by WRAP_CONTENT params and a new layout pass is requested.
            if (parent.getWidth() > 0 && holder.container.getWidth() == 0) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.container.setLayoutParams(params);
                holder.container.requestLayout();
            }
        } else if (o.getItemType() == 12) {
            SearchResultHeader header = (SearchResultHeader) o;
            // Top headers use the search header layout with a service icon. Other headers reuse
            // the plain header layout with an ItemViewHolder.
            if (header.type == HeaderType.Top) {
                MediaRowViewHolder holder;
                if (convertView != null) {
                    holder = (MediaRowViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.content_drawer_row_search_header, parent, false);
                    holder = new MediaRowViewHolder();
                    holder.media = (FLMediaView) convertView.findViewById(R.id.icon);
                    holder.item = (TextHost) convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                }
                holder.item.setText(header.title);
                ConfigService service = FlipboardManager.instance.getConfigService(header.service);
                // The icon is hidden when no service config is found or the config has no icon, so
                // a recycled icon does not show up under the wrong header.
                if (service != null && service.getIcon() != null) {
                    ImageLoader.with(inflater.getContext()).load(service.getIcon()).into(holder.media);
                    holder.media.setVisibility(View.VISIBLE);
                } else {
                    holder.media.setVisibility(View.GONE);
                }
            } else {
                ItemViewHolder holder;
                if (convertView != null) {
                    holder = (ItemViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.content_drawer_row_header, parent, false);
                    holder = new ItemViewHolder();
                    holder.item = (TextHost) convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                }
                String headerTitle = header.title;
                // Strips a leading category prefix from the title. For example, a title of "Sports
                // Football" with categoryList "Sports" shows as "Football".
                if (headerTitle.startsWith(header.categoryList)) {
                    headerTitle = headerTitle.substring(header.categoryList.length()).trim();
                }
                holder.item.setText(headerTitle);
            }
        } else {
            // bare bones content_drawer row
            ContentViewHolder holder;
            if (convertView != null) {
                holder = (ContentViewHolder) convertView.getTag();
                holder.media.reset();
            } else {
                convertView = inflater.inflate(R.layout.content_drawer_row_default, parent, false);
                holder = new ContentViewHolder();
                convertView.setTag(holder);
                holder.firstItem = (TextHost) convertView.findViewById(R.id.toptext);
                holder.secondItem = (TextHost) convertView.findViewById(R.id.toptext_suffix);
                holder.thirdItem = (TextHost) convertView.findViewById(R.id.bottomtext);
                holder.secondMedia = (FLMediaView) convertView.findViewById(R.id.verified_image);
                holder.media = (FLMediaView) convertView.findViewById(R.id.listview_icon);
                holder.fourthItem = (TextHost) convertView.findViewById(R.id.unreadCount);
                holder.container = (ViewGroup) convertView.findViewById(R.id.content_drawer_row_root);
            }
            TextHost topText = holder.firstItem;
            TextHost bottomText = holder.thirdItem;
            String title = o.getName();
            FLMediaView mediaView = holder.media;
            // findViewById returns null when the inflated layout lacks an id, so each holder view
            // is checked before it is bound.
            if (topText != null) {
                topText.setText(title);
                // Disabled items are drawn in the subtitle grey instead of the title color.
                topText.setTextColor(activity.getResources().getColor(o.isDisabled() ? R.color.content_drawer_subtitle_grey : R.color.content_drawer_title));
            }
            if (bottomText != null) {
                // FlipboardUtil.applyViewPadding is passed 0 when a description exists and
                // View.GONE when it is null or empty.
                if (o.getDescription() != null && !o.getDescription().isEmpty()) {
                    FlipboardUtil.applyViewPadding(bottomText, 0);
                    bottomText.setText(o.getDescription());
                } else {
                    FlipboardUtil.applyViewPadding(bottomText, View.GONE);
                }
            }
            if (mediaView != null && o.getIcon() != null) {
                DisplayUtil.setVisibility(mediaView, View.VISIBLE);

                // getIdentifier returns 0 when the package has no drawable with that name. A
                // nonzero id is loaded as a bitmap; anything else is tried as a URL.
                int res = activity.getResources().getIdentifier(o.getIcon(), "drawable", packageName);
                if (res != 0) {
                    // was able to resolve it in the package resources, so use a bitmap
                    mediaView.setBitmap(res);
                } else {
                    // not in our package resources, so treat it as a URL
                    String urlStr = o.getIcon();
                    if (urlStr != null) {
                        // A prefix test, so both http and https URLs are loaded; any other string
                        // hides the icon.
                        if (urlStr.startsWith("http")) {
                            // add the service icon
                            ImageLoader.with(inflater.getContext()).load(urlStr).into(mediaView);
                        } else {
                            mediaView.reset();
                            mediaView.setVisibility(View.GONE);
                        }
                    } else {
                        // for a section, look up the service icon by its remoteid
                        if (o instanceof ConfigSection) {
                            ConfigSection section = (ConfigSection)o;
                            if (section.remoteid != null) {
                                String sv = String.valueOf(section.remoteid);
                                ConfigService service = FlipboardManager.instance.getConfigService(sv);
                                ImageLoader.with(inflater.getContext()).load(service.getIcon()).into(mediaView);
                            } else {
                                mediaView.reset();
                                mediaView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                ViewGroup.LayoutParams params = mediaView.getLayoutParams();
                // The icon is sized to row_icon_size on every bind, replacing any size left from
                // earlier use of the view.
                params.width = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                params.height = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
            } else {
                DisplayUtil.setVisibility(mediaView, View.GONE);
            }
            TextHost suffix = holder.secondItem;
            if (suffix != null) {
                String secondItem = o.getTitleSuffix();
                if (secondItem != null) {
                    suffix.setText(secondItem);
                } else {
                    // Set to null when there is no suffix, so a recycled row does not keep the
                    // previous suffix.
                    suffix.setText(null);
                }
            }
            // String.valueOf turns a null service into the text "null", and that is the string
            // looked up here.
            String sv = String.valueOf(o.getService());
            ConfigService service = FlipboardManager.instance.getConfigService(sv);
            FLMediaView verifiedImage = holder.secondMedia;
            if (verifiedImage != null) {
                // The verified badge is shown only for verified items that name a service, using
                // that service's verified image URL or its default.
                if (o.isVerified() && o.getService() != null) {
                    ImageLoader.with(inflater.getContext()).load(service.getVerifiedImageURLOrDefault()).into(verifiedImage);
                    DisplayUtil.setVisibility(verifiedImage, View.VISIBLE);
                } else {
                    DisplayUtil.setVisibility(verifiedImage, View.GONE);
                }
            }

            TextHost unread = holder.fourthItem;
            if (service.supportsUnreadCounts) {
                if (o.getUnreadCount() > 0) {
                    // Counts of 1000 and up are capped as text. For example, 1500 shows "999+",
                    // 999 shows "999", and 0 hides the view.
                    unread.setText((o.getUnreadCount() >= 1000) ? "999+" : Integer.toString(o.getUnreadCount()));
                    FlipboardUtil.applyViewPadding(unread, 0);
                } else {
                    FlipboardUtil.applyViewPadding(unread, View.GONE);
                }
            } else {
                FlipboardUtil.applyViewPadding(unread, View.GONE);
            }
            // Runs after all the icon logic, so hideImageURL overrides any visibility set above.
            if (o.hideImageURL()) {
                DisplayUtil.setVisibility(mediaView, View.GONE);
            }
        }
        // Applies to every row kind, the loading row included. INVISIBLE keeps the row's height,
        // so the rows after it don't shift.
        if (o.isInvisible()) {
            DisplayUtil.setVisibility(convertView, View.INVISIBLE);
        } else {
            DisplayUtil.setVisibility(convertView, View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Returns an empty string unless the brick shows authors and its section, the section's author
     * and that author's display name are all non-null.
     */
    private String getAuthorByline(ConfigBrick brick) {
        String text = "";
        if (brick.showAuthor && brick.section != null && brick.section.author != null && brick.section.author.authorDisplayName != null) {
            text = Format.format(activity.getResources().getString(R.string.toc_magazine_byline),
                    brick.section.author.authorDisplayName);
        }
        return text;
    }

    /**
     * Returns an empty string when the brick hides titles or has no section; otherwise it returns
     * the section title, which may itself be null.
     */
    private static String getBrickTitle(ConfigBrick brick) {
        String text = "";
        if (brick.showTitle) {
            if (brick.section != null) {
                text = brick.section.title;
            }
        }
        return text;
    }

    /**
     * At most one loading row exists at a time, and it is appended at the current end of the list.
     * Items added after it come below it.
     */
    public final void showLoadingRow() {
        checkUiThread();
        if (loadingItem == null) {
            // Kept in loadingItem so isEnabled and hideLoadingRow can find this exact object
            // later.
            loadingItem = new SectionListItem();
            loadingItem.setTitle(activity.getString(R.string.loading));
            items.add(loadingItem);
            notifyDataSetChanged();
        }
    }

    public final void hideLoadingRow() {
        checkUiThread();
        // A no-op when no loading row is showing. Otherwise it removes the loading item and
        // notifies the list.
        if (loadingItem != null) {
            items.remove(loadingItem);
            loadingItem = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public final boolean isEnabled(int position) {
        if (position >= items.size() || items.isEmpty()) {
            return false;
        }
        ContentDrawerListItem item = items.get(position);
        // The loading indicator is not enabled, and header cells aren't enabled
        return item == loadingItem
                ? false
                : item.getItemType() != 1 &&
                        item.getItemType() != 12;
    }

    /**
     * Appends at the end, which puts it after the loading row if one is showing.
     */
    public final void addItem(ContentDrawerListItem o) {
        checkUiThread();
        items.add(o);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to o. Returns the index it had, or -1 without notifying when
     * o is absent.
     */
    public final int removeItem(ContentDrawerListItem o) {
        checkUiThread();
        int index = items.indexOf(o);
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
        return index;
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException unless position is between 0 and size
     * inclusive.
     */
    public final void insertItem(int position, ContentDrawerListItem o) {
        checkUiThread();
        items.add(position, o);
        notifyDataSetChanged();
    }

    public final void setItems(List<ContentDrawerListItem> items) {
        checkUiThread();
        if (items != null) {
            // Keeps only ConfigFolder items with a non-null remoteid, or every folder when isDebug
            // is set. For example, folder A with a remoteid, folder B without one and section C
            // give [A], or [A, B] in debug.
            if (favoritesOnly) {
                // Keep only folders
                List<ContentDrawerListItem> newItems = new ArrayList<ContentDrawerListItem>(items);
                items = new ArrayList<ContentDrawerListItem>();
                for (ContentDrawerListItem item : newItems) {
                    if (item instanceof ConfigFolder) {
                        ConfigFolder folder = (ConfigFolder) item;
                        if (folder.remoteid != null || (FlipboardManager.instance.isDebug)) {
                            items.add(item);
                        }
                    }
                }
            }

            // Replaces the contents in place, so the list returned by getItems stays the same
            // object.
            this.items.clear();
            this.items.addAll(items);
            // Every row will be rebound, so the tracked topic picker view can no longer be relied
            // on.
            topicPickerView = null;
            notifyDataSetChanged();
        } else {
            // A null list is logged and ignored, and the current items stay as they are.
            Log.main.warn("Tried to setItems to a null list in content drawer, ignoring");
        }
    }

    /**
     * Compares the calling thread with the main looper's thread by identity, and throws a
     * RuntimeException when they differ.
     */
    private static void checkUiThread() {
        Thread uiThread = Looper.getMainLooper().getThread();
        Thread currentThread = Thread.currentThread();
        boolean correctThread = uiThread == currentThread;
        if (!correctThread) { // throw a RuntimeException to crash the app directly
            throw new RuntimeException("Only the UI thread is allowed to do this");
        }
    }
}
