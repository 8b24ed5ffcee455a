/*
 * Immutable holder for a titled group of format options; count is stored as passed in and is not
 * checked against the size of items.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class MediaGroup {
    @NotNull
    public final String id;
    public final int count;
    @NotNull
    public final List<FormatOption> items;
    @NotNull
    public final String title;

    public MediaGroup(@NotNull String id, @NotNull String title, int count, @NotNull List<FormatOption> items) {
        this.id = id;
        this.count = count;
        this.items = items;
        this.title = title;
    }
}
