package app.model;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ByNameComparator<T> implements Comparator {

    /**
     * Sorts TemplatePlaceholder items by config name (the label the user sees; the config has no
     * other name, and a null label sorts first); any other element type fails the cast.
     */
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((TemplatePlaceholder) first).config.label, ((TemplatePlaceholder) second).config.label);
    }
}
