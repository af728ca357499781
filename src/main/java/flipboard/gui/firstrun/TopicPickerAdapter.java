/*
 * Maps the cloud's picker list onto RecyclerView rows, followed by a blank footer. Each content
 * position indexes cloud.pickerList.getVisibleRows(), and that item's type picks the layout and
 * holder: a topic row, a magazine row or the introduction row. Binding a row records the ids of
 * the topics or magazines it shows on the cloud. Binding near the end, or binding the footer,
 * posts fillTopicRows() so that more rows are added after the current bind.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.recyclerutil.FooterRecyclerViewAdapter;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;

import java.util.List;

/**
 * A {@link android.support.v7.widget.RecyclerView.Adapter} for the rows of a {@link flipboard.gui.firstrun.TopicMagazinePickerCloud}.
 */
public final class TopicPickerAdapter extends FooterRecyclerViewAdapter<RecyclerView.ViewHolder> {
    final TopicMagazinePickerCloud cloud;

    /**
     * One listener serves every topic tile, because each tile carries its TopicInfo as its view
     * tag, which is set during bind.
     */
    View.OnClickListener tileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TopicInfo topic = (TopicInfo) v.getTag();
            // toggleTopic returns the new selection state. It is stored on the topic so that a
            // later rebind of this tile shows the same state.
            boolean selected = cloud.pickerList.toggleTopic(topic);
            topic.isSelected = selected;
            // The selection listener is optional; with none set, the tile is still toggled.
            if (cloud.selectionListener != null) {
                SelectionListener selectionListener = cloud.selectionListener;
                selectionListener.onSelectionChanged();
            }
            v.setSelected(topic.isSelected);
        }
    };

    TopicPickerAdapter(TopicMagazinePickerCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public int getContentItemViewType(int position) {
        // The position indexes straight into the visible rows, so the view type is whatever that
        // row item reports.
        PickerItem item = cloud.pickerList.getVisibleRows().get(position);
        return item.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == PickerItem.TYPE_TOPICS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_magazine_picker_list_item, parent, false);
            holder = cloud.new TopicRowViewHolder(view, tileClickListener);
        } else if (viewType == PickerItem.TYPE_MAGAZINES) {
            TopicPickerMagazineRow magazineRow = (TopicPickerMagazineRow) LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_magazine_row, parent, false);
            // The layout is cast straight to TopicPickerMagazineRow, so the root of that layout
            // must be of that class.
            holder = new MagazineRowViewHolder(cloud, magazineRow);
        } else if (viewType == PickerItem.TYPE_INTRODUCTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_introduction_row, parent, false);
            holder = cloud.new HeaderRowViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int row) {
        // The type decides which holder cast and which row-item cast follow. Both casts assume the
        // item at this position still has that type.
        int type = getContentItemViewType(row);
        if (type == PickerItem.TYPE_TOPICS) {
            TopicMagazinePickerCloud.TopicRowViewHolder topicRowViewHolder = (TopicMagazinePickerCloud.TopicRowViewHolder) holder;
            TopicRowItem topicRowItem = (TopicRowItem) cloud.pickerList.getVisibleRows().get(row);

            // All four views are hidden first, so a recycled holder shows only as many tiles as
            // this row has topics; for example, a row of two topics leaves tiles three and four
            // hidden.
            topicRowViewHolder.topicTextView1.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView2.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView3.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView4.setVisibility(View.GONE);

            List<TopicInfo> topics = topicRowItem.topics;
            int l = topics.size();
            // Only indexes 0 to 3 get a view; a fifth topic would be recorded in shownTopics but
            // would not be shown.
            for (int i = 0; i < l; i++) {
                TopicInfo topicInfo = topics.get(i);
                // The remote id of each bound topic is recorded on every bind of the row.
                cloud.shownTopics.add(topicInfo.remoteid);
                if (i == 0) {
                    topicRowViewHolder.topicTextView1.setTag(topicInfo);
                    topicRowViewHolder.topicTextView1.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView1.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView1.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView1, cloud.itemSpacing);
                } else if (i == 1) {
                    topicRowViewHolder.topicTextView2.setTag(topicInfo);
                    topicRowViewHolder.topicTextView2.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView2.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView2.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView2, cloud.itemSpacing);
                } else if (i == 2) {
                    topicRowViewHolder.topicTextView3.setTag(topicInfo);
                    topicRowViewHolder.topicTextView3.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView3.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView3.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView3, cloud.itemSpacing);
                } else if (i == 3) {
                    topicRowViewHolder.topicTextView4.setTag(topicInfo);
                    topicRowViewHolder.topicTextView4.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView4.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView4.setVisibility(View.VISIBLE);
                }
            }
        } else if (type == PickerItem.TYPE_MAGAZINES) {
            MagazineRowViewHolder holder2 = (MagazineRowViewHolder) holder;
            MagazineRowItem magazineRowItem = (MagazineRowItem) cloud.pickerList.getVisibleRows().get(row);
            // Every magazine in the row is recorded as shown, even when the row's hideContent is
            // set.
            for (Magazine magazine : magazineRowItem.magazines) {
                holder2.cloud.shownMagazines.add(magazine.remoteid);
            }
            // The cloud's topicLimiter is the recycle bin from which the row takes tile views and
            // to which it returns them.
            holder2.row.bindSection(magazineRowItem, holder2.cloud.topicLimiter);
        }

        // Posts a fill when binding the item five from the end or the last item, counted against
        // getItemCount(). For example, with 20 items, binding row 15 or row 19 triggers it.
        if (row == getItemCount() - 5 || row == getItemCount() - 1) {
            // Posted so that the rows are filled after the current bind.
            cloud.post(new Runnable() {
                @Override
                public void run() {
                    cloud.pickerList.fillTopicRows();
                }
            });
        }
    }

    @Override
    public int getContentItemCount() {
        return cloud.pickerList.getVisibleRows().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View footerView = new View(parent.getContext());
        // The footer is an empty View as wide as the list and as tall as the
        // topic_picker_bottom_bar_height dimension.
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height)));
        return new RecyclerView.ViewHolder(footerView) {
        };
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        // Binding the footer also triggers a fill, the same as the near-end rows above.
        super.onBindFooterViewHolder(holder);
        // Posted so that the rows are filled after the current bind.
        cloud.post(new Runnable() {
            @Override
            public void run() {
                cloud.pickerList.fillTopicRows();
            }
        });
    }
}
