/*
 * Lists FAQ search results with their search terms highlighted, followed by a single footer row.
 * The footer always sits at the last position, so the item count is the FAQ count plus one.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all rely on isFooterPosition to agree
 * on which row is the footer. The footer offers a contact button when ContactUsFilter allows it at
 * the search footer, and shows a no-results hint when the list is empty. Result rows go through
 * bindFaqItem, which maps keyword matches in the lowercased, possibly normalized title back onto
 * spans of the original title.
 */
package com.helpshift.support.adapter;

import android.content.Context;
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
import java.util.regex.Matcher;

public final class SearchFaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on every count and bind, so the list in place at layout time decides which rows appear.
     */
    public List<Faq> faqs;
    /**
     * Used only to fill the no-results message in the footer.
     */
    private final String query;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener footerClickListener;

    public SearchFaqAdapter(final String query, List<Faq> faqs, View.OnClickListener itemListener, View.OnClickListener footerListener) {
        this.query = query;
        this.faqs = faqs;
        this.itemClickListener = itemListener;
        this.footerClickListener = footerListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // View type 0 is the footer, matching getItemViewType; every other type is a result row.
        switch (viewType) {
            case 0:
                LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__search_list_footer, parent, false);
                vh = new SearchFooterViewHolder(view);
                break;
            default:
                TextView itemView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_simple_recycler_view_item, parent, false);
                vh = new SearchResultViewHolder(itemView);
                break;
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            SearchFooterViewHolder vh = (SearchFooterViewHolder) holder;
            Context context = vh.reportIssueButton.getContext();
            String hintText = context.getResources().getString(R.string.hs__search_footer);
            String noFaqHintText = context.getResources().getString(R.string.hs__no_search_results_message);
            if(ContactUsFilter.showContactUs(ContactUsFilter.LOCATION.SEARCH_FOOTER)) {
                // A count of 1 means the footer is the only row, so there are no results. The
                // first "query" in the message is replaced with the search term in quotes, and
                // quoteReplacement keeps any $ or backslash in the term literal. For example, a
                // term of login puts "login" in place of query.
                if(getItemCount() == 1) {
                    noFaqHintText = noFaqHintText.replaceFirst("query", Matcher.quoteReplacement(" \"" + query + "\""));
                    vh.hintText.setText(noFaqHintText);
                } else {
                    vh.hintText.setText(hintText);
                }
                vh.footerLayout.setVisibility(View.VISIBLE);
                vh.noFaqsView.setVisibility(View.GONE);
                vh.reportIssueButton.setOnClickListener(footerClickListener);
            } else {
                vh.footerLayout.setVisibility(View.GONE);
                if(getItemCount() == 1) {
                    vh.noFaqsView.setVisibility(View.VISIBLE);
                } else {
                    vh.noFaqsView.setVisibility(View.GONE);
                }
            }
        } else {
            SearchResultViewHolder vh = (SearchResultViewHolder) holder;
            bindFaqItem(vh, position);
        }
    }

    /**
     * Titles with no keywords are set as plain text. Otherwise every case-insensitive match of
     * each keyword of three or more characters gets a background span in the theme's highlight
     * color. The click listener and FAQ id tag are set in both cases.
     */
    private void bindFaqItem(final SearchResultViewHolder vh, final int position) {
        final Faq currentItem = faqs.get(position);
        List<String> keywords = currentItem.searchTerms;
        String text = currentItem.title;

        if (keywords != null && keywords.size() > 0) {
            int color = ThemeUtils.getColor(vh.textView.getContext(), R.attr.hs__searchHighlightColor);
            Spannable spannableText = new SpannableString(text);

            // When normalizing leaves the title unchanged, indexes found in the lowercased title
            // serve directly as span offsets.
            if (text.equals(TextNormalizer.normalize(text))) {
                // Normalized text maps 1 character to 1 character
                text = text.toLowerCase();
                for(String keyword : keywords) {
                    String lowerKeyword = keyword.toLowerCase();
                    int lastPos = 0;

                    // Keywords shorter than 3 characters are not highlighted
                    if (lowerKeyword.length() >= 3) {
                        // Each search restarts just past the previous match, so matches never
                        // overlap. For example, keyword "set" in "set settings" is found at 0,
                        // then searched from 3 and found at 4, giving spans 0–3 and 4–7.
                        for (int times = TextUtils.indexOf(text, lowerKeyword, 0); times >= 0; times = TextUtils.indexOf(text, lowerKeyword, lastPos + lowerKeyword.length())) {
                            lastPos = times;
                            spannableText.setSpan(new BackgroundColorSpan(color), lastPos, lastPos + lowerKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {
                // Map each normalized character to its position in the original text
                int length = text.length();
                String textBuilder = "";
                // Entry k holds the original index of the k-th normalized character. A character
                // that normalizes to two characters adds its index twice, and one that normalizes
                // to nothing adds none.
                ArrayList<Integer> mapping = new ArrayList<Integer>();

                for(int i = 0; i < length; i++) {
                    String normalized = TextNormalizer.normalize(String.valueOf(text.charAt(i)));
                    for(int j = 0; j < normalized.length(); j++) {
                        textBuilder += normalized.charAt(j);
                        mapping.add(i);
                    }
                }
                // Keywords are lowercased but not normalized, so they are matched as given against
                // the normalized title.
                text = textBuilder.toLowerCase();

                for(String keyword : keywords) {
                    String lowerKeyword = keyword.toLowerCase();
                    int lastPos = 0;

                    // Keywords shorter than 3 characters are not highlighted
                    if (lowerKeyword.length() >= 3) {
                        for (int times = TextUtils.indexOf(text, lowerKeyword, 0); times >= 0; times = TextUtils.indexOf(text, lowerKeyword, lastPos + lowerKeyword.length())) {
                            lastPos = times;
                            // The span runs from the original character of the first matched
                            // character to just past the original character of the last one. For
                            // example, a match over normalized indexes 3 to 5 whose mapping is 2,
                            // 2, 3 highlights original indexes 2 to 4, with the end exclusive.
                            spannableText.setSpan(new BackgroundColorSpan(color), mapping.get(lastPos), mapping.get(lastPos + lowerKeyword.length() - 1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            vh.textView.setText(spannableText);
        } else {
            vh.textView.setText(text);
        }
        // The listener and tag are reset on every bind because holders are reused across
        // positions.
        vh.textView.setOnClickListener(itemClickListener);
        vh.textView.setTag(currentItem.id);
    }

    @Override
    public final int getItemViewType(int position) {
        // 0 marks the footer and 1 a result; onCreateViewHolder switches on these values.
        return isFooterPosition(position) ? 0 : 1;
    }

    @Override
    public final long getItemId(int position) {
        // The footer gets id 0, and results get their FAQ id read as a long.
        return isFooterPosition(position) ? 0 : Long.valueOf(faqs.get(position).id);
    }

    @Override
    public final int getItemCount() {
        // The extra row is the footer, so the count is 1 even when there are no FAQs.
        return faqs.size() + 1;
    }

    private boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }
}
