/*
 * Lists FAQ search results between a fixed header row and a "send anyway" footer row. Position 0
 * is the header and the last position is the footer, so the count is the FAQ count plus two, and
 * result rows read faqs at position minus one. getItemViewType yields 1, 2 or 3 for header, footer
 * and result; onCreateViewHolder inflates by that type, and onBindViewHolder dispatches on the
 * holder's class. Result titles are highlighted with the same keyword-matching scheme as
 * SearchFaqAdapter. The footer button appears only where ContactUsFilter allows contact at the
 * search footer.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.ContactUsFilter;
import com.helpshift.support.Faq;
import com.helpshift.support.util.ThemeUtils;
import com.helpshift.support.util.TextNormalizer;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on every count and bind; an empty list still yields a header and a footer.
     */
    public List<Faq> faqs;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener footerClickListener;

    public SearchResultsAdapter(List<Faq> faqs, View.OnClickListener itemListener, View.OnClickListener footerListener) {
        this.faqs = faqs;
        this.itemClickListener = itemListener;
        this.footerClickListener = footerListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            // These types match getItemViewType: 1 is the header, 2 the footer, and anything else
            // a result row.
            case 1:
                TextView headerView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__search_result_header, parent, false);
                vh = new SearchHeaderViewHolder(headerView);
                break;
            case 2:
                LinearLayout footerView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__search_result_footer, parent, false);
                vh = new SendAnywayViewHolder(footerView);
                break;
            default:
                TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_simple_recycler_view_item, parent, false);
                vh = new HighlightedFaqViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header holder matches neither branch, so it is shown as inflated, with no binding.
        if (holder instanceof SendAnywayViewHolder) {
            SendAnywayViewHolder vh = (SendAnywayViewHolder) holder;

            if(ContactUsFilter.showContactUs(ContactUsFilter.LOCATION.SEARCH_FOOTER)) {
                vh.footerLayout.setVisibility(View.VISIBLE);
                vh.sendAnywayButton.setOnClickListener(footerClickListener);
            } else {
                vh.footerLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof HighlightedFaqViewHolder) {
            HighlightedFaqViewHolder vh = (HighlightedFaqViewHolder) holder;
            bindFaqItem(vh, position);
        }
    }

    /**
     * Titles without keywords are shown as plain text. Otherwise each keyword of three or more
     * characters is highlighted at every non-overlapping, case-insensitive match, and then the
     * listener and FAQ id tag are set.
     */
    private void bindFaqItem(final HighlightedFaqViewHolder vh, final int position) {
        // Position 0 is the header, so FAQs are shifted by one
        final Faq currentItem = faqs.get(position - 1);
        List<String> keywords = currentItem.searchTerms;
        String text = currentItem.title;

        if (keywords != null && keywords.size() > 0) {
            int color = ThemeUtils.getColor(vh.textView.getContext(), R.attr.hs__searchHighlightColor);
            Spannable spannableText = new SpannableString(text);

            // When normalization leaves the title unchanged, match indexes in the lowercased title
            // serve directly as span offsets.
            if (text.equals(TextNormalizer.normalize(text))) {
                // Normalized text maps 1 character to 1 character
                text = text.toLowerCase();
                for(String keyword : keywords) {
                    keyword = keyword.toLowerCase();
                    int lastPos = 0;

                    // Keywords shorter than 3 characters are not highlighted
                    if (keyword.length() >= 3) {
                        // This branch lowercases both the title and the keyword, so matching
                        // ignores case.
                        for (int times = TextUtils.indexOf(text, keyword, 0); times >= 0; times = TextUtils.indexOf(text, keyword, lastPos + keyword.length())) {
                            lastPos = times;
                            // Each search resumes after the previous match, so for keyword "set"
                            // in "set settings" the spans are 0–3 and 4–7.
                            spannableText.setSpan(new BackgroundColorSpan(color), lastPos, lastPos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {
                // Map each normalized character to its position in the original text
                int length = text.length();
                String textBuilder = "";
                // Entry k holds the original index of the k-th normalized character, so a
                // character that expands to two characters appears twice.
                ArrayList<Integer> mapping = new ArrayList<Integer>();

                for(int i = 0; i < length; i++) {
                    String normalized = TextNormalizer.normalize(String.valueOf(text.charAt(i)));
                    for(int j = 0; j < normalized.length(); j++) {
                        textBuilder += normalized.charAt(j);
                        mapping.add(i);
                    }
                }
                // Only the normalized title is lowercased here; keywords are lowercased but never
                // normalized.
                text = textBuilder.toLowerCase();

                for(String keyword : keywords) {
                    String lowerKeyword = keyword.toLowerCase();
                    int lastPos = 0;

                    // Keywords shorter than 3 characters are not highlighted
                    if (lowerKeyword.length() >= 3) {
                        for (int times = TextUtils.indexOf(text, lowerKeyword, 0); times >= 0; times = TextUtils.indexOf(text, lowerKeyword, lastPos + lowerKeyword.length())) {
                            lastPos = times;
                            // Start and end come from the mapping, so the span covers whole
                            // original characters. For example, a match over normalized indexes 3
                            // to 5 with mapping 2, 2, 3 highlights original indexes 2 to 4, with
                            // the end exclusive.
                            spannableText.setSpan(new BackgroundColorSpan(color), mapping.get(lastPos), mapping.get(lastPos + lowerKeyword.length() - 1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            vh.textView.setText(spannableText);
        } else {
            vh.textView.setText(text);
        }
        // The listener and tag are reset on every bind because recycled holders move between FAQs.
        vh.textView.setOnClickListener(itemClickListener);
        vh.textView.setTag(currentItem.id);
    }

    @Override
    public final int getItemViewType(int position) {
        // 1 is the header, 2 the footer and 3 a result. With no FAQs the count is 2, so position 1
        // is the footer.
        return position == 0 ? 1 : isFooterPosition(position) ? 2 : 3;
    }

    @Override
    public final long getItemId(int position) {
        // The header and footer use fixed ids 1 and 2; results use their FAQ id read as a long.
        return position == 0 ? 1 : isFooterPosition(position) ? 2: Long.valueOf(faqs.get(position - 1).id);
    }

    @Override
    public final int getItemCount() {
        // The two extra rows are the header and the footer.
        return faqs.size() + 2;
    }

    private boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }
}
