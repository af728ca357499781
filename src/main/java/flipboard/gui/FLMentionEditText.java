/*
 * Token text field for writing mentions. While the service is "flipboard", each edit that leaves
 * an @word right before the cursor starts a profile search, merged with matching comment authors
 * of the item being replied to, and the results fill the dropdown through setSearchResults. A
 * picked result becomes a token drawn as a red @name. getStrippedText and getMentions turn the
 * split char plus search term of each token back into its title, and getMentions also records user
 * ids and positions.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.tokenautocomplete.TokenCompleteTextView;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.model.Commentary;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.ProfileSearchResult;
import flipboard.model.SearchResultItem;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit text that supports mentions. NOTE: The mention text has a prepended @ sign
 * while the token that is actually put into the text uses the lightning glyph
 *
 */
public class FLMentionEditText extends TokenCompleteTextView {
    static Pattern MENTION_PATTERN = Pattern.compile(".*(@[a-zA-Z0-9]+)$", Pattern.DOTALL);

    private SearchResultAdapter searchAdapter;

    // for reply's
    FeedItem replyItem;

    /**
     * The cast assumes every token object is a SearchResultItem, the same assumption getMentions
     * and getStrippedText make.
     */
    @Override
    protected final View getViewForObject(Object object) {
        SearchResultItem item = (SearchResultItem) object;
        FLStaticTextView mentionText = new FLStaticTextView(getContext());
        mentionText.setText("@" + item.title);
        mentionText.setTextColor(getResources().getColor(R.color.brand_red));
        return mentionText;
    }

    @Override
    protected final Object defaultObject(String completionText) {
        // Mentions come only from picked search results, so typed text makes no token.
        return null;
    }

    public FLMentionEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FLMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLMentionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Shared by all constructors. With attributes, the font is the first FLTextView attribute,
     * else "bold" when android:textStyle is "0x1" or "0x3" (bold or bold|italic), else "normal";
     * the typeface lookup is skipped in the layout editor's edit mode.
     */
    private void init(Context context, AttributeSet attrs) {
        DisplayUtil.setupPaint(getPaint());
        // Attributes are optional; the adapter is created either way, so setSearchResults also
        // works when this view was built from code alone.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FLTextView);
            String fontFilename = a.getString(0);
            if (fontFilename == null) {
                fontFilename = "normal";
                if (attrs != null) {
                    String tmp = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                    if (tmp != null && (tmp.equals("0x1") || tmp.equals("0x3"))) {
                        fontFilename = "bold";
                    }
                }
            }
            if (!isInEditMode()) {
                setTypeface(FlipboardManager.instance.getTypefaceByName(fontFilename));
            }
            String inputType = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType");
            // Integer.decode reads hex strings such as "0x1", a missing attribute counts as 0, and
            // TYPE_CLASS_TEXT is always OR'd in.
            int defaultInputType = inputType == null ? 0 : Integer.decode(inputType);
            setInputType(defaultInputType | InputType.TYPE_CLASS_TEXT);
            a.recycle();
        }
        searchAdapter = new SearchResultAdapter(getContext());
        setAdapter(searchAdapter);

        // set up the autocomplete for the flipboard case
        addTextChangedListener(new SimpleTextWatcher() {
            // Text before the cursor from the latest edit; a finished search shows its results
            // only if the text it captured still equals this, so responses for older edits are
            // dropped.
            CharSequence lastSequence;
            @Override public final void afterTextChanged(Editable editable) {
                if (FLMentionEditText.this.service != null && FLMentionEditText.this.service.equals("flipboard")) {
                    final CharSequence sequence = getText().subSequence(0, getSelectionEnd());
                    lastSequence = sequence;

                    // call search on the mention text
                    Matcher matcher = MENTION_PATTERN.matcher(sequence);
                    if (matcher.matches()) {
                        // If no dropdown is open, one loading row is shown while the search runs;
                        // an open dropdown keeps its rows until new results arrive.
                        if (!isPopupShowing()) {
                            setSearchResults(null);
                        }

                        // standard profile search results
                        final String s = matcher.group(1);
                        final Observable<SearchResultItem> searchResultObservable =
                                ApiService.searchProfiles(s)
                                        .flatMap(new Func1<ProfileSearchResult, Observable<SearchResultItem>>() {
                                            @Override
                                            public Observable<SearchResultItem> call(ProfileSearchResult profileSearchResult) {
                                                return Observable.from(profileSearchResult.searchResultItems);
                                            }
                                        });

                        // the comment result if any
                        final Observable<SearchResultItem> firstPartyResultsObservable;
                        // Comment authors are offered only when replying to an item that has
                        // commentary; otherwise this source completes at once with no items.
                        if (replyItem == null || replyItem.commentary == null || replyItem.commentary.commentary == null) {
                            firstPartyResultsObservable = Observable.empty();
                        } else {
                            // Drops the @ and matches case-insensitively anywhere in the name, so
                            // "@Ann" matches "Joanne"; only entries of type "comment" with a
                            // display name count.
                            final String mentionTerm = s.substring(1, s.length());
                            final int avatarSize = getResources().getDimensionPixelSize(R.dimen.author_icon_size);
                            firstPartyResultsObservable = Observable.from(replyItem.commentary.commentary)
                                    .filter(new Func1<Commentary, Boolean>() {
                                        @Override
                                        public Boolean call(Commentary commentary) {
                                            return ("comment".equals(commentary.type) && commentary.authorDisplayName != null) &&
                                                    commentary.authorDisplayName.toLowerCase().contains(mentionTerm.toLowerCase());
                                        }
                                    })
                                    .map(new Func1<Commentary, SearchResultItem>() {
                                        @Override
                                        public SearchResultItem call(Commentary commentary) {
                                            SearchResultItem item = new SearchResultItem();
                                            item.userid = commentary.userid;
                                            item.title = commentary.authorDisplayName;
                                            item.feedType = SearchResultItem.FEED_TYPE_PROFILE;
                                            // Rows from commentary are marked as profiles, use the
                                            // reply string as description, and get an author image
                                            // sized to the avatar dimension when one exists.
                                            item.description = getResources().getString(R.string.reply_button);
                                            if (commentary.authorImage != null) {
                                                item.imageURL = commentary.authorImage.getBestFitUrl(avatarSize, avatarSize);
                                            }
                                            return item;
                                        }
                                    });
                        }

                        // combine the search results and the filtered commentary, keyed by user id
                        final Observable<List<SearchResultItem>> searchResultItemsObservable =
                                Observable.merge(searchResultObservable, firstPartyResultsObservable)
                                        .distinct(new Func1<SearchResultItem, String>() {
                                            // A user found by both sources appears once; the first
                                            // item to arrive with that userid is kept.
                                            @Override
                                            public String call(SearchResultItem searchResultItem) {
                                                return searchResultItem.userid;
                                            }
                                        })
                                        .doOnNext(new Action1<SearchResultItem>() {
                                            // Each kept item remembers the term that found it, @
                                            // included; getMentions and getStrippedText later
                                            // search for the split char plus this term.
                                            @Override
                                            public void call(SearchResultItem searchResultItem) {
                                                searchResultItem.searchTerm = s;
                                            }
                                        })
                                        .toList();

                        // toList emits a single list once both sources complete, delivered on the
                        // main thread where the adapter and dropdown are updated.
                        searchResultItemsObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SearchResultItem>>() {
                            @Override
                            public void onNext(List<SearchResultItem> searchResultItems) {
                                if (sequence.equals(lastSequence)) {
                                    setSearchResults(searchResultItems);
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed search hides the dropdown, including any loading row.
                                e.printStackTrace();
                                FLMentionEditText.this.dismissDropDown();
                            }
                        });
                    }
                }
            }
        });

        // U+26A1 is the lightning glyph used as the token split char.
        String splitChar = "\u26A1";
        allowCollapse(false);
        setSplitChar(splitChar.charAt(0));
        setDeletionStyle(TokenDeleteStyle.PartialCompletion);
        setTokenizer(new Tokenizer () {
            // Scans back from the character before the cursor to the nearest @ and returns its
            // index: for "hi @bo" with cursor 6 it visits 5, 4, 3 and returns 3. With no @ it
            // stops at 0. Tokens end at the cursor, and terminateToken adds one space.
            @Override public final int findTokenStart(CharSequence text, int cursor) {
                // Mention tokens start with the mention delimiter
                int i = cursor - 1;
                while (i > 0 && text.charAt(i) != '@') {
                    i--;
                }
                return i;
            }

            @Override public final int findTokenEnd(CharSequence text, int cursor) {
                return cursor;
            }

            @Override public final CharSequence terminateToken(CharSequence text) {
                return text + " ";
            }
        });
        setLongClickable(true);
    }

    // clears the dropdown and shows either a loading result or the given results
    public void setSearchResults(List<SearchResultItem> results) {
        // A null list stands for a search in progress and shows one FEED_TYPE_LOADING row;
        // otherwise the given results replace the old ones.
        searchAdapter.clear();
        if (results == null) {
            SearchResultItem item = new SearchResultItem();
            item.feedType = SearchResultItem.FEED_TYPE_LOADING;
            searchAdapter.addItem(item);
        } else {
            searchAdapter.addAll(results);
        }
        showDropDown();
    }

    /**
     * The mention search in the text watcher runs only while this is "flipboard".
     */
    String service;

    public void setService(String service) {
        this.service = service;
    }

    /**
     * Each mention records the user id and a {start, length} of its title in the stripped text;
     * textLoc is taken from the place where that mention's own token sits.
     */
    public FLObject[] getMentions() {
        // The text is rewritten as the loop goes, so every textLoc is measured after earlier
        // tokens became titles.
        String text = getText().toString();
        final List<SearchResultItem> objects = (List<SearchResultItem>) getObjects();
        FLObject[] mentions = new FLObject[objects.size()];
        int index = 0;
        for (SearchResultItem item : objects) {
            mentions[index] = new FLObject();

            // add the type, id and location in text of the mentioned user
            mentions[index].set("type", "user");
            mentions[index].set("id", item.userid);

            // Only this mention's token is swapped for its title, so positions are counted in text
            // where earlier mentions were already swapped for their titles.
            int title_index = text.indexOf("⚡" + item.searchTerm);
            if (title_index >= 0) {
                // The cut skips 1 for the split char plus the term. Example: "hi ⚡@bo!" with term
                // "@bo" and title "Bob" finds 3, keeps "hi ", adds "Bob" and resumes at 3+1+3=7,
                // giving "hi Bob!" and textLoc {3, 3}.
                text = text.substring(0, title_index) + item.title + text.substring(title_index + 1 + item.searchTerm.length());
            } else {
                // Without the token text, the first occurrence of the title is used, or -1 if the
                // title is absent too.
                title_index = text.indexOf(item.title);
            }
            int[] textLoc = {title_index, item.title.length()};
            mentions[index].set("textLoc", textLoc);
            index++;
        }
        return mentions;
    }

    public String getStrippedText() {
        // strip out the extra tokens within the mentions
        String text = getText().toString();
        for (SearchResultItem item : (List<SearchResultItem>) getObjects()) {
            // String.replace changes every match, so tokens sharing a term are all replaced in the
            // first pass that sees it.
            text = text.replace("⚡" + item.searchTerm, item.title);
        }
        return text;
    }

    /**
     * The commentary authors of this item are offered as mention candidates; null offers none.
     */
    public void setItemReplyingTo(FeedItem replyItem) {
        this.replyItem = replyItem;
    }
}
