/*
 * Holds the paging state of one list: last update time, last page, item count, a cursor, whether
 * more pages exist, and an untyped nextRequest value. Every field starts at zero, null or false,
 * and setters change them one at a time. equals, hashCode and toString cover every field,
 * nextRequest included.
 */
package app.model;

import com.google.android.gms.common.annotation.KeepName;

import java.util.Objects;

/**
 * The status of fetching a page of list items so that we can keep fetching more pages of data.
 */
public final class PaginationData {
    /** Timestamp of the last successful update */
    @KeepName
    private long lastUpdate = 0L;
    /** The last page that was fetched */
    @KeepName
    private int lastPage = 0;
    /** The number of items fetched so far */
    @KeepName
    private int itemCount = 0;
    /** Where to continue fetching from (e.g. the last item on the preceding page) */
    @KeepName
    private String cursor = null;
    /**
     * Being transient, this field is skipped by Java serialization and by Gson, yet equals and
     * hashCode still compare it.
     */
    public transient Object nextRequest = null;
    @KeepName
    private boolean morePages = false;

    /**
     * The mask argument is ignored, so every field keeps its initializer.
     */
    public PaginationData(int mask) {}

    public PaginationData() {
        this(0);
    }

    @Override
    public final String toString() {
        return "PaginationData(lastUpdate=" + lastUpdate + ", lastPage=" + lastPage + ", itemCount=" + itemCount
                + ", cursor=" + cursor + ", nextRequest=" + nextRequest + ", morePages=" + morePages + ')';
    }

    public final String getCursor() {
        return cursor;
    }

    public final int getItemCount() {
        return itemCount;
    }

    public final int getLastPage() {
        return lastPage;
    }

    public final long getLastUpdate() {
        return lastUpdate;
    }

    public final boolean getMorePages() {
        return morePages;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaginationData)) {
            return false;
        }
        PaginationData other = (PaginationData) o;
        // Compares the same six fields that hashCode combines, so equal objects hash alike.
        if (lastUpdate != other.lastUpdate) {
            return false;
        }
        if (lastPage != other.lastPage) {
            return false;
        }
        if (itemCount != other.itemCount) {
            return false;
        }
        if (!Objects.equals(cursor, other.cursor)) {
            return false;
        }
        if (!Objects.equals(nextRequest, other.nextRequest)) {
            return false;
        }
        return morePages == other.morePages;
    }

    public final void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public final void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public final void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    public final int hashCode() {
        long lastUpdate = this.lastUpdate;
        // Folds the long by XORing its high and low halves, then adds each field and multiplies by
        // 31. With lastPage 1, itemCount 2, morePages true and the rest zero or null, this gives
        // 1023 after itemCount, 983103 after nextRequest, and 983104 at the end.
        int result = (((int) (lastUpdate ^ lastUpdate >>> 32) * 31 + lastPage) * 31 + itemCount) * 31;
        String cursor = this.cursor;
        result = (result + (cursor == null ? 0 : cursor.hashCode())) * 31;
        Object nextRequest = this.nextRequest;
        result = (result + (nextRequest != null ? nextRequest.hashCode() : 0)) * 31;
        return result + (morePages ? 1 : 0);
    }

    public final void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final void setMorePages(boolean morePages) {
        this.morePages = morePages;
    }
}
