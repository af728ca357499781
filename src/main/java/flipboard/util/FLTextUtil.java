/*
 * Turns feed text into styled clickable text: web URLs found in it become colored URL spans, and
 * phrases naming linked sections become spans that open those sections. The entry points differ
 * only in the color they pass down: gray, a color chosen by theme, or a caller-given color. All of
 * them end in addLinkSpans, which adds spans to the SpannableString it is given and returns that
 * same object.
 */
package flipboard.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;

import flipboard.app.R;
import flipboard.usage.ActionQueue;
import flipboard.model.Ad;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;
import java.util.regex.Matcher;

public final class FLTextUtil {
	public static CharSequence createLinkedText(String feedback, List<FeedSectionLink> links, final Section magazine, final Ad ad, String sourceName) {
		return createLinkedTextWithColor(feedback, links, magazine, ad, sourceName, FlipboardManager.instance.context.getResources().getColor(R.color.gray40));
	}

	public static CharSequence createLinkedTextForTheme(String feedback, List<FeedSectionLink> links, Section magazine, Ad ad, String sourceName, boolean dark) {
		int color;
		if (dark) {
			// These are resource ids; getColor below resolves them to actual color values.
			color = R.color.white;
		} else {
			color = R.color.gray40;
		}
		return createLinkedTextWithColor(feedback, links, magazine, ad, sourceName, FlipboardManager.instance.context.getResources().getColor(color));
	}

	public static CharSequence createLinkedTextWithColor(String feedback, List<FeedSectionLink> links, Section magazine, Ad ad, String sourceName, final int color) {
		// A null feedback string yields an empty string with no spans.
		CharSequence ret = "";
		if (feedback != null) {
			ret = new SpannableString(feedback);
			ret = addLinkSpans((SpannableString) ret, links, magazine, ad, sourceName, color);
		}
		return ret;
	}

	public static CharSequence addLinkSpans(SpannableString ss, List<FeedSectionLink> links, final Section magazine, final Ad ad, final String sourceName, final int color) {
		CharSequence ret = "";
		if (ss != null) {
			ret = ss;
			FlipboardManager flap = FlipboardManager.instance;

			String text = ss.toString();
			Matcher m = Patterns.WEB_URL.matcher(text);
			// Each match gets a URL span in the given color plus a medium typeface span over the
			// same range.
			while (m.find()) {
				final String link = m.group();
				URLSpan span = new FLTextUtil.FLURLSpan(link, color) {
					@Override
					public final void updateDrawState(TextPaint ds) {
						ds.setColor(linkColor);
					}
				};

				ss.setSpan(span, m.start(), m.end(), 0);
				ss.setSpan(new TypefaceSpan(flap.medium), m.start(), m.end(), 0);
			}

			final FlipboardManager manager;
			// Section links are skipped entirely when magazines are disabled, leaving only the URL
			// spans.
			if (links != null && !FlipboardManager.isMagazineDisabled()) {
				manager = FlipboardManager.instance;
				for (final FeedSectionLink r : links) {
					if (r.referringText != null || r.title != null) {
						int charIndex = 0;
						int length = 0;
						// referringText wins over title when both are set, and indexOf marks only
						// the first occurrence. For "Flipped into Tech Weekly" with title "Tech
						// Weekly", charIndex is 13 and length 11, so the span covers 13 to 24;
						// text that is not found gives -1 and no span.
						if (r.referringText != null) {
							charIndex = text.indexOf(r.referringText);
							length = r.referringText.length();
						} else if (r.title != null) {
							charIndex = text.indexOf(r.title);
							length = r.title.length();
						}
						if (charIndex >= 0) {
							// A nonzero color on the link overrides the color passed in.
							ClickableSpan links_span = new LeveledClickableSpan((r.linkColor != 0) ? r.linkColor : color) {
								@Override
								public final void onClick(View widget) {
									// Taps are ignored while the manager reports it is tilted.
									if (!manager.isTilted()) {
										// Reuses the user's section with the same remote id, or
										// creates one from the link and registers it as a
										// temporary section so it can be found later.
										Section child = FlipboardManager.instance.currentUser.findSection(r.remoteid);
										if (child == null) {
											child = new Section(r);

											// save child mag
											FlipboardManager.instance.currentUser.addTempSection(child);
										}
										// Copies the ad id and ad category onto the section when
										// the text belongs to an ad, and the magazine's TOC remote
										// id when it belongs to a magazine, before opening it.
										if (ad != null) {
											child.pageIndex = ad.ad_id;
											child.subtitle = ActionQueue.getAdCategory(ad);
										}

										if (magazine != null) {
											child.headline = magazine.tocSection.remoteid;
										}

										SocialHelper.openSectionInContext(child, widget.getContext(), sourceName);
									}
								}

								@Override
								public final void updateDrawState(TextPaint ds) {
									ds.setColor(level);
								}
							};
							ss.setSpan(links_span, charIndex, charIndex + length, 0);
							ss.setSpan(new TypefaceSpan(manager.medium), charIndex, charIndex + length, 0);
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * URL span whose drawing color can be changed later through setLevel; the subclass in
	 * addLinkSpans paints with linkColor.
	 */
	public static class FLURLSpan extends URLSpan implements Leveled {
		int linkColor;

		public FLURLSpan(String text, int linkColor) {
			super(text);
			this.linkColor = linkColor;
		}

		@Override
		public final void setLevel(int level) {
			linkColor = level;
		}
	}
}
