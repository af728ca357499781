/*
 * Builds display text for feed items. getSectionTitle takes the first section link's title,
 * buildFeaturingText turns names and a total count into one featuring line, and
 * buildActivitySummary adds up like, comment, share and generic counts from an item and its cross
 * posts into one separated line. Counts are grouped under a key holding a singular and a plural
 * format joined by a slash, and the final total picks which half is used. Only buildFeaturingText
 * uses the stored context.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper methods for formatting provenance strings and likes.
 */
public final class ProvenanceFormatter {
	protected Context context;

	public ProvenanceFormatter(Context context) {
		this.context = context;
	}

	public static String getSectionTitle(FeedItem item) {
	String sectionTitle;
		// Every link in the chain is null-checked, so a missing item, link list, first link or
		// title all give null.
		if (item != null &&
			item.sectionLinks != null &&
			item.sectionLinks.size() > 0 &&
			item.sectionLinks.get(0) != null &&
			item.sectionLinks.get(0).title != null) {
			sectionTitle = item.sectionLinks.get(0).title;
			sectionTitle = sectionTitle.replace('\n', ' ');
		} else {
			sectionTitle = null;
		}
	return sectionTitle;
}

	/**
	 * Builds a "featuring" line from the known names and the total number of people.
	 * Returns an empty string when no names are known or the total is smaller than the number of names.
	 */
	public String buildFeaturingText(List<String> names, int actual) {
		int delta = names.size();
		// missing is how many people are counted but not named; two names with an actual of 5 give
		// 3.
		int missing = actual - delta;
		String result = "";
		if (delta == 0) {
			// nothing to show without names
		} else if (delta == 1 && missing == 0) {
			result = Format.format(context.getString(R.string.featuring_inline_by_x_singular_format),
					names.get(0));
		} else if (missing == 0) {
			// With everyone named, the last name is placed after the "and": names A, B, C give
			// "A, B" and C. The caller's list is left as it is.
			String singular = names.get(names.size() - 1);
			result = Format.format(
					context.getString(R.string.featuring_inline_by_x_and_x_fortmat),
					joinNames(names.subList(0, names.size() - 1), context.getString(R.string.comma) + context.getString(R.string.white_space_single)), singular);
		} else if (missing == 1) {
			// Exactly one unnamed person picks the singular other-person format: names A, B with
			// actual 3 give "A, B" and 1.
			result = Format.format(context.getString(R.string.featuring_inline_by_x_and_n_other_person_format),
					joinNames(names, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), missing);
		} else if (missing > 0) {
			result = Format.format(context.getString(R.string.featuring_inline_by_x_and_n_others_format),
					joinNames(names, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), missing);
		}
		return result;
	}

	/**
	 * Puts the separator only between entries: A, B, C with ", " give "A, B, C", and a single name
	 * comes back alone.
	 */
	private static String joinNames(List<String> names, String separator) {
		if (names.size() == 0) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(names.get(0));
		for (int x = 1; x < names.size(); x++) {
			buffer.append(separator);
			buffer.append(names.get(x));
		}
		return buffer.toString();
	}

	/**
	 * Adds count to whatever the key already holds; a null format, which is how a hidden or absent
	 * wording arrives, or a count of zero or less changes nothing.
	 */
	private static void addCount(HashMap<String,Integer> activityCounts, String formatString, int count) {
		if (formatString == null || count <= 0) {
			return;
		}

		Integer existingCount = activityCounts.get(formatString);
		if (existingCount != null) {
			count += existingCount.intValue();
		}
		activityCounts.put(formatString, count);
	}

	private static void collectActivityCounts(Context context, HashMap<String,Integer> activityCounts, String service, CommentaryResult.Item commentaryItem) {
		ConfigService configService = FlipboardManager.instance.getConfigService(service);

		String formatString;

		if (commentaryItem.likeCount > 0) {
			// A service that hides likes yields a null key, so addCount drops the like count.
			if (configService.hideLikesInSocialCard) {
				formatString = null;
			} else if (configService.likeActionType != null) {
				if (configService.likeActionType.equals("favorite")) {
					formatString = Format.format("%s/%s",
							context.getResources().getString(R.string.favorited_this_inline_n_person_format),
							context.getResources().getString(R.string.favorited_this_inline_n_people_format));
				} else if (configService.likeActionType.equals("plusOne")) {
					formatString = Format.format("%s/%s",
							context.getResources().getString(R.string.plus_oned_this_inline_n_people_format),
							context.getResources().getString(R.string.plus_oned_this_inline_n_people_format));
				} else {
					formatString = Format.format("%s/%s",
							context.getResources().getString(R.string.liked_this_inline_n_person_format),
							context.getResources().getString(R.string.liked_this_inline_n_people_format));
				}
			} else {
				formatString = Format.format("%s/%s",
						context.getResources().getString(R.string.liked_this_inline_n_person_format),
						context.getResources().getString(R.string.liked_this_inline_n_people_format));
			}
			addCount(activityCounts, formatString, commentaryItem.likeCount);
		}
		if (commentaryItem.commentCount > 0) {
			formatString = Format.format("%s/%s",
					context.getResources().getString(R.string.comment_single_inline_format),
					context.getResources().getString(R.string.comments_multiple_inline_format));
			addCount(activityCounts, formatString, commentaryItem.commentCount);
		}
		if (commentaryItem.shareCount > 0) {
			String singularText = configService.singularShareItemString();
			String pluralText = configService.pluralShareItemString();
			if (singularText != null && pluralText != null) {
				// Share and generic wording come from the service as bare nouns, so the %d
				// placeholders are added here: singular S and plural P give the key "%d S/%d P".
				formatString = "%d "+ singularText + "/%d " + pluralText;
			} else {
				formatString = null;
			}
			addCount(activityCounts, formatString, commentaryItem.shareCount);
		}
		if (commentaryItem.genericCount > 0) {
			String singularText = configService.singularGenericItemString();
			String pluralText = configService.pluralGenericItemString();
			if (singularText != null && pluralText != null) {
				formatString = "%d "+ singularText + "/%d " + pluralText;
			} else {
				formatString = null;
			}
			addCount(activityCounts, formatString, commentaryItem.genericCount);
		}
	}

	/** Create a summary of activity counts for a feed item. */
	public static String buildActivitySummary(Context context, FeedItem fi) {
		// A LinkedHashMap keeps keys in first-added order, so the item's own likes, comments,
		// shares and generic counts come before any new wording from cross posts.
		HashMap<String,Integer> activityCounts = new LinkedHashMap<>();

		if (fi.commentary != null) {
			collectActivityCounts(context, activityCounts, fi.service, fi.commentary);
		}
		if (fi.crossPosts != null) {
			// Cross posts with the same wording add into the same key: 1 like on the item and 2 on
			// a cross post become one entry of 3.
			for (FeedItem ocl : fi.crossPosts) {
				if (ocl.commentary != null) {
					collectActivityCounts(context, activityCounts, ocl.service, ocl.commentary);
				}
			}
		}

		if (activityCounts.isEmpty()) {
			return "";
		}

		StringBuilder buffer = new StringBuilder();
		Set<Map.Entry<String,Integer>> entrySet = activityCounts.entrySet();
		for (Map.Entry<String,Integer> entry : entrySet) {
			if (buffer.length() > 0) {
				buffer.append(context.getString(R.string.list_tags_separator));
			}
			String key = entry.getKey();
			int count = entry.getValue();

			String formatString = null;

			// The key is split at its first slash; a count of exactly 1 uses the singular half and
			// any other count the plural half, so a total of 3 likes uses the plural like format.
			int sep = key.indexOf('/');
			if (sep >= 0) {
				if (count == 1) {
					formatString = key.substring(0, sep);
				} else {
					formatString = key.substring(sep + 1);
				}
			} else {
				FlipboardManager.log.warn("invalid activity counts key format: %s", key);
			}

			if (formatString != null) {
				String item = Format.format(formatString, count);
				buffer.append(item);
			}
		}
		return buffer.toString();

	}

	public static String getSocialHeader(Context context, ConfigService configService) {
		String socialHeader;
		// Only the plusOne like action gets its own header; a null or any other action gets the
		// likes header.
		if (configService.likeActionType != null && configService.likeActionType.equals("plusOne")) {
			socialHeader = context.getResources().getString(R.string.social_action_plusone);
		} else {
			socialHeader = context.getResources().getString(R.string.social_likes_header);
		}
		return socialHeader;
	}

}
