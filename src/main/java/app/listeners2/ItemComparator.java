/*
 * Orders template placeholders by the name in their config, delegating to
 * FragmentUtils.compareValues; both arguments are cast to TemplatePlaceholder, so sorting any
 * other type throws.
 */
package app.listeners2;

import java.util.Comparator;

import app.search.FragmentUtils;
import app.model.TemplatePlaceholder;

public final class ItemComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        TemplatePlaceholder first = (TemplatePlaceholder) obj;
        TemplatePlaceholder second = (TemplatePlaceholder) obj2;
        return FragmentUtils.compareValues(first.config.name, second.config.name);
    }
}
