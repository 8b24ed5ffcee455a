/*
 * Renders each row's text1 as HTML markup built from its item, then converts it with
 * AppUtils.htmlToSpanned. Suggestion items are bolded whole and optionally wrapped in a font
 * colour. Other items have each word of the trimmed query bolded where it matches. QueryFilter
 * hands back the whole backing list, and its publishResults does nothing with it.
 * SuggestionMatcher supplies the regex matching and a containsQuery test that stores split query
 * words in the static matchCache shared by every adapter.
 */
package app.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.resource.ColorIds;

import app.resource.LayoutIds;

import app.search.AppUtils;

import app.util.ThemeUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SuggestionAdapter<T> extends ArrayAdapter<T> {
	public final List<T>   list;
	public final T[]       items;
	public final String    query;
	public final QueryFilter filter = new QueryFilter();
    public final boolean       highlightFirstOnly;

	/**
	 * Weak keys let an entry go once its query string is no longer strongly referenced, so
	 * containsQuery must recompute on a miss.
	 */
	public static final WeakHashMap<String, List<String>> matchCache = new WeakHashMap<>();

	public SuggestionAdapter(Context context, String query, List<? extends T> list, boolean highlightFirstOnly) {
		// The same list goes to ArrayAdapter, so its count and row inflation agree with the items
		// getView reads by position.
		super(context, LayoutIds.item_simple_twoline, android.R.id.text1, (List<T>) list);
		Intrinsics.checkNotNullParameter(query, "query");
        this.query = query.trim();
		// With items null, getView and performFiltering both take rows from list.
		this.items = null;
		this.list = (List<T>) list;
        this.highlightFirstOnly = highlightFirstOnly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		if (query == null || (items == null && list == null)) return super.getView(position, convertView, parent);
		View row = super.getView(position, convertView, parent);
		Intrinsics.checkNotNullExpressionValue(row, "super.getView(position, convertView, parent)");
		View labelView = row.findViewById(android.R.id.text1);
		Intrinsics.checkExpressionValueIsNotNull(labelView, "findViewById(id)");
		TextView tv = (TextView) labelView;
		Object suggestion = items != null ? items[position] : (list != null ? list.get(position) : null);
		String suggestionString = String.valueOf(suggestion);
		// Colour precedence is an explicit color first, then colorAttr: ColorIds.accent resolves
		// to the view's accent colour and any other attribute resolves through the theme. With
		// neither, no font tag is added.
		if (suggestion instanceof Suggestion) {
			suggestionString = bold(suggestionString);
			Suggestion item = (Suggestion) suggestion;
			Integer color = item.color;
			if (color == null) {
				if (item.colorAttr == null || item.colorAttr.intValue() != ColorIds.accent) {
					if (item.colorAttr != null) {
						color = ThemeUtils.getColor(item.colorAttr, tv.getContext());
					}
				} else {
					color = ThemeUtils.getViewAccentColor(tv);
				}
			}
			if (color != null) {
				suggestionString = "<font color=" + ThemeUtils.toHexColor(color.intValue()) + '>' + suggestionString + "</font>";
			}
		} else {
			// Splits on runs of characters that are neither digits nor letters, so "new-york"
			// gives ["new", "york"].
			List queryParts = new Regex("[^\\d\\p{L}]+").split(query, 0);
			// drop trailing empty parts
			List words = CollectionsKt.emptyList();
			// Walks back to the last non-empty part and keeps everything up to it, e.g. ["x", ""]
			// becomes ["x"].
			ListIterator partsIterator = queryParts.listIterator(queryParts.size());
			while (partsIterator.hasPrevious()) {
				if (((String) partsIterator.previous()).length() != 0) {
					words = CollectionsKt.take(queryParts, partsIterator.nextIndex() + 1);
					break;
				}
			}

			// Removes empty parts that remain at the start or middle, such as the leading one from
			// a query beginning with "-".
			ArrayList nonEmptyWords = new ArrayList();
			for (Object word : words) {
				if (((String) word).length() > 0) {
					nonEmptyWords.add(word);
				}
			}

			for (Object wordObject : nonEmptyWords) {
				String word = (String) wordObject;
				// Bolds the word only where a separator precedes it, keeping the separator through
				// $1: "new york" with "york" becomes "new <b>york</b>".
				suggestionString = SuggestionMatcher.match(suggestionString, word, false).replaceAll("$1" + bold("$2"));
				Intrinsics.checkNotNullExpressionValue(suggestionString, "match(suggestion, it, fa\u2026laceAll(\"$1${\"$2\".bold}\")");
				// In highlightFirstOnly mode this second pass runs only when the markup starts
				// with the word, and then bolds just the first match; otherwise it bolds every
				// case-insensitive occurrence, even inside words.
				if (!highlightFirstOnly || StringsKt.startsWith(suggestionString, word, true)) {
					Matcher matcher = SuggestionMatcher.match(suggestionString, word, true);
					if (highlightFirstOnly) {
						suggestionString = matcher.replaceFirst(bold("$0"));
						Intrinsics.checkNotNullExpressionValue(suggestionString, "matcher.replaceFirst(\"$0\".bold)");
					} else {
						suggestionString = matcher.replaceAll(bold("$0"));
						Intrinsics.checkNotNullExpressionValue(suggestionString, "matcher.replaceAll(\"$0\".bold)");
					}
				}
				// a query word "b" also matches inside the inserted bold tags; repair them
				if (Intrinsics.areEqual(word, "b") || Intrinsics.areEqual(word, "B")) {
					// Bolding "b" turns "<b>" into "<<b>b</b>>", which these case-insensitive
					// replacements map back to plain tags.
					suggestionString = StringsKt.replace(StringsKt.replace(suggestionString, "<<b>b</b>>", "<b>", true), "</<b>b</b>>", "</b>", true);
				}
			}
		}
		tv.setText(AppUtils.htmlToSpanned(suggestionString));
		return row;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Also builds replacement strings such as "<b>$0</b>" for the regex passes above.
	 */
	public static String bold(String text) {
		return "<b>" + text + "</b>";
	}

	public static final class Suggestion {
		public final Integer color;
		public final Integer colorAttr;
		public final String label;
		public final String value;

		// bit 8 of mask leaves the color unset
		public Suggestion(String value, Integer color, String label, int mask) {
			{
				// When mask has the 8 flag set, the given colour is dropped, so the row falls back
				// to colorAttr, which is null here, and gets no font tag.
				Integer colorValue = (mask & 8) != 0 ? null : color;
				this.value     = value;
				this.label     = label;
				this.colorAttr = null;
				this.color     = colorValue;
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Suggestion)) return false;
            Suggestion other = (Suggestion) obj;
            // Compares all four fields, with Intrinsics.areEqual tolerating nulls.
            return Intrinsics.areEqual(this.value, other.value) &&
                    Intrinsics.areEqual(this.label, other.label) &&
                    Intrinsics.areEqual(colorAttr, other.colorAttr) &&
                    Intrinsics.areEqual(color, other.color);
		}

		@Override
		public int hashCode() {
			// Chains the fields with multiplier 31 and requires value and label to be non-null,
			// while null colour fields count as 0.
			int hashUpToValue = value.hashCode() * 31;
			int hashUpToLabel = (hashUpToValue + label.hashCode()) * 31;
			Integer attr = colorAttr;
			int hashUpToAttr = (hashUpToLabel + (attr == null ? 0 : attr.hashCode()))*31;
			Integer colorValue = color;
			return hashUpToAttr + (colorValue != null ? colorValue.hashCode() : 0);
		}

		@Override
		public String toString() {
			// getView renders this label through String.valueOf.
			return label;
		}
	}

	public final class QueryFilter extends Filter {
		QueryFilter() {}

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// The constraint is ignored, and the full backing data and its size are returned.
			filterResults.values = items != null ? items : list;
			filterResults.count  = items != null ? items.length : (list != null) ? list.size() : 0;
			return filterResults;
		}

		@Override
        public void publishResults(CharSequence constraint, FilterResults filterResults) {
		}
	}

	public static final class SuggestionMatcher {
		/**
		 * Without firstLetterOnly, group 1 must be a separator and group 2 the quoted query, so
		 * "San Jose" matches "jose" but a query at the very start of the target does not.
		 */
		public static Matcher match(String target, String query, boolean firstLetterOnly) {
			Matcher matcher;
			if (firstLetterOnly) {
				matcher = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(target);
				Intrinsics.checkNotNullExpressionValue(matcher, "{\n            Pattern.co\u2026matcher(target)\n        }");
			} else {
				matcher = Pattern.compile("([^\\d\\p{L}])(" + Pattern.quote(query) + ')', Pattern.CASE_INSENSITIVE).matcher(target);
				Intrinsics.checkNotNullExpressionValue(matcher, "{\n            Pattern.co\u2026matcher(target)\n        }");
			}
			return matcher;
		}

		public static boolean containsQuery(String target, String query, boolean firstLetterOnly) {
            // Keys are raw queries, and the values are their trimmed, lowercased words.
            List<String> queryWords = matchCache.get(query);
			if (queryWords == null) {
				List queryParts = new Regex("[^\\d\\p{L}]+").split(query.trim().toLowerCase(Locale.getDefault()), 0);
				// drop trailing empty parts
				queryWords = CollectionsKt.emptyList();
				ListIterator partsIterator = queryParts.listIterator(queryParts.size());
				while (partsIterator.hasPrevious()) {
					if (((String) partsIterator.previous()).length() != 0) {
						queryWords = CollectionsKt.take(queryParts, partsIterator.nextIndex() + 1);
						break;
					}
				}
				matchCache.put(query, queryWords);
			}
			// An empty word list never matches.
			if (queryWords instanceof Collection && queryWords.isEmpty()) return false;

			for (String word : queryWords) {
				if (word.length() > 0) {
                    // In firstLetterOnly mode a word must begin the target or one of its later
                    // words; otherwise any case-insensitive containment of a word is enough.
                    if (firstLetterOnly
                            ? match(target, word, false).find()
                            ||
					(StringsKt.startsWith(target, word, true) && match(target, word, true).find())
                            : StringsKt.contains(target, word, true)
                    ) {
                        // One matching word is enough.
                        return true;
                    }
				}
			}
			return false;
		}
	}
}
