package app.model;

import app.search.FragmentUtils;

import java.util.Comparator;

public final class ByNameComparator<T> implements Comparator {

    /**
     * Sorts TemplatePlaceholder items by config name; any other element type fails the cast.
     */
    @Override
    public final int compare(Object first, Object second) {
        return FragmentUtils.compare(((TemplatePlaceholder) first).config.name, ((TemplatePlaceholder) second).config.name);
    }
}
