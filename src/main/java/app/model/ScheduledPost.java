/*
 * Models a social media post scheduled for one or more times and accounts, read and written as
 * JSON through Gson field names. Callers read the fields through getters. isOverdue and
 * hasFutureTime judge whether any scheduled ten-minute slot is still ahead, and the ScheduleTimes
 * helpers show the first time as a ten-minute range. clone and toString both go through the same
 * JSON conversion, so a copy holds only what survives serialization.
 */
package app.model;

import kotlin.text.StringsKt;
import app.util.ThemeUtils;
import com.dorderio.app.model.Size;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.core.util.HelpersKt;
import com.google.android.gms.common.annotation.KeepName;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ScheduledPost implements Cloneable {
    /**
     * Keyed by (account, time) pairs. equals and hashCode ignore this map, as they ignore targets,
     * times, boards, the image URL and the dimensions.
     */
    @SerializedName("ids") @NotNull private final Map<Pair<SocialAccount, Date>, String> postIds;
    @SerializedName("targets") @NotNull private final Set<SocialAccount> targets;
    @SerializedName("times") @NotNull private final Set<Date> times;
    @SerializedName("boards") @NotNull private final Set<Board> boards;
    @SerializedName("link") @NotNull private final String link;
    @SerializedName("caption") @NotNull private final String caption;
    @SerializedName("text") @NotNull private final String text;
    @SerializedName("modified") private final long modified;
    @SerializedName("post_image") @NotNull private final String postImageUrl;
    @SerializedName("project_id") @NotNull private final String projectId;
    @SerializedName("design_id") private final long designId;
    @SerializedName("dimensions") @Nullable private final Size dimensions;
    @SerializedName("posted") private final boolean posted;
    @SerializedName("posting_failed") private final boolean postingFailed;

    public static final class Board {
        @KeepName
        @NotNull
        private final String id;
        @KeepName
        @NotNull
        private final String name;
        @KeepName
        @NotNull
        private final String targetId;

        public Board(@NotNull String id, @NotNull String name, @NotNull String targetId) {
            this.id = id;
            this.name = name;
            this.targetId = targetId;
        }

        @NotNull
        public final String getId() {
            return this.id;
        }

        @NotNull
        public final String getName() {
            return this.name;
        }

        @NotNull
        public final String getTargetId() {
            return this.targetId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Board)) return false;

            Board board = (Board) o;

            if (!Intrinsics.areEqual(id, board.id)) return false;
            if (!Intrinsics.areEqual(name, board.name)) return false;
            return Intrinsics.areEqual(targetId, board.targetId);
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + name.hashCode();
            result = 31 * result + targetId.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Board(id=" + id + ", name=" + name + ", targetId=" + targetId + ')';
        }
    }

    /**
     * Shared formatters: the first two use the default locale in effect when the class loaded,
     * while amPmFormat prints only the AM/PM marker in UsageKt.getLocale().
     */
    public static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT /* 12/04/17 */, DateFormat.SHORT /* 4:22 PM */);
    public static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT /* 4:22 PM */);
    public static SimpleDateFormat amPmFormat = new SimpleDateFormat("a", UsageKt.getLocale());

    public ScheduledPost(@NotNull Map<Pair<SocialAccount, Date>, String> ids, @NotNull Set<SocialAccount> targets, @NotNull Set<Date> times,
                         @NotNull Set<Board> boards, @NotNull String link, @NotNull String caption, @NotNull String text, long modified,
                         @NotNull String imageUrl, @NotNull String projectId, long designId, @Nullable Size dimensions, boolean posted,
                         boolean postingFailed) {
        this.postIds = ids;
        this.targets = targets;
        this.times = times;
        this.boards = boards;
        this.link = link;
        this.caption = caption;
        this.text = text;
        this.modified = modified;
        this.postImageUrl = imageUrl;
        this.projectId = projectId;
        this.designId = designId;
        this.dimensions = dimensions;
        this.posted = posted;
        this.postingFailed = postingFailed;
    }

    @NotNull
    public final Map<Pair<SocialAccount, Date>, String> getIds() {
        return this.postIds;
    }

    @NotNull
    public final String getPostImageUrl() {
        return this.postImageUrl;
    }

    @NotNull
    public final String getThumbnailUrl() {
        // Replaces every "/scheduled/" segment, so ".../scheduled/a.png" becomes
        // ".../scheduled/344/a.png"; a URL without that segment comes back unchanged.
        return StringsKt.replace(this.postImageUrl, "/scheduled/", "/scheduled/344/", false);
    }

    @NotNull
    public final String getLink() {
        return this.link;
    }

    public final long getModified() {
        return this.modified;
    }

    public final long getDesignId() {
        return this.designId;
    }

    public final boolean isPosted() {
        return this.posted;
    }

    public final boolean isPostingFailed() {
        return this.postingFailed;
    }

    @NotNull
    public final String getProjectId() {
        return this.projectId;
    }

    @NotNull
    public final Set<Date> getTimes() {
        return this.times;
    }

    @NotNull
    public final Set<SocialAccount> getTargets() {
        return this.targets;
    }

    @NotNull
    public final String getText() {
        return this.text;
    }

    @NotNull
    public final Set<Board> getBoards() {
        return this.boards;
    }

    @NotNull
    public final String getCaption() {
        return this.caption;
    }

    @Nullable
    public final Size getDimensions() {
        return this.dimensions;
    }

    @NotNull
    public final String getDateTimeRange() {
        // Uses the first time in the set's iteration order; an empty set makes CollectionsKt.first
        // throw.
        return ScheduleTimes.formatTimeRange(CollectionsKt.first(this.times), true);
    }

    @NotNull
    public final String getTimeRange() {
        return ScheduleTimes.formatTimeRange(CollectionsKt.first(this.times), false);
    }

    @Override
    public int hashCode() {
        // The hash is built only from fields that equals also compares, so it does not change as
        // scheduled times pass.
        return (link + ' ' + caption + ' ' + text + ' ' + modified + ' ' + projectId + ' ' + designId + ' ' + posted).hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Null and other types are unequal. Only the content and status fields are compared, so
        // copies with different targets or times still count as equal.
        if (!(obj instanceof ScheduledPost)) {
            return false;
        }
        return Intrinsics.areEqual(link, ((ScheduledPost) obj).link) &&
                Intrinsics.areEqual(caption, ((ScheduledPost) obj).caption) &&
                Intrinsics.areEqual(text, ((ScheduledPost) obj).text) &&
                modified == ((ScheduledPost) obj).modified &&
                Intrinsics.areEqual(projectId, ((ScheduledPost) obj).projectId) &&
                designId == ((ScheduledPost) obj).designId &&
                posted == ((ScheduledPost) obj).posted &&
                postingFailed == ((ScheduledPost) obj).postingFailed;
    }

    public final boolean isOverdue() {
        // A failed post is always overdue. Otherwise an unposted post becomes overdue once every
        // scheduled slot has ended, and one with no times at all is overdue at once.
        return this.postingFailed || (!this.posted && !hasFutureTime(this));
    }

    @NotNull
    @Override
    public String toString() {
        return HelpersKt.toJsonString(this);
    }

    /**
     * Moves the time to the start of its ten-minute slot, as the posts' times are kept.
     */
    public static void normalizeTime(Calendar cal) {
        ScheduleTimes.roundDownToTenMinutes(cal);
    }

    public static final class ScheduleTimes {
        /**
         * Always moves forward to the next ten-minute mark, even from a mark itself: 16:22 and
         * 16:20 both become 16:30. Seconds and milliseconds are cleared first so the result is
         * exact, and Calendar.add carries into the hour and day, so 23:55 becomes 00:00 of the
         * next day.
         */
        public static void roundUpToTenMinutes(Calendar cal) {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.MINUTE, 10 - cal.get(Calendar.MINUTE) % 10);
        }

        /**
         * Moves back to the current ten-minute mark and clears the seconds: 16:27:45 becomes
         * 16:20:00, and 16:20 stays put. The unary minus applies before %, giving -(minute % 10).
         */
        public static void roundDownToTenMinutes(Calendar cal) {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE) % 10);
        }

        /**
         * Shows the ten-minute slot that holds startTime. Rounding down and then up always spans
         * exactly ten minutes, because after rounding down the minute is a multiple of ten. The
         * lower bound carries the date only when includeDate is set; the upper bound never does.
         */
        public static String formatTimeRange(Date startTime, boolean includeDate) {
            Calendar c = Calendar.getInstance();
            c.setTime(startTime);
            roundDownToTenMinutes(c);
            String lowerBound = (includeDate ? dateTimeFormat : timeFormat).format(c.getTime());
            final boolean lowerAm = c.get(Calendar.AM_PM) == Calendar.AM;
            roundUpToTenMinutes(c);
            String upperBound = timeFormat.format(c.getTime());
            final boolean upperAm = c.get(Calendar.AM_PM) == Calendar.AM;
            // The marker comes from the unrounded start, which always lies in the same half of the
            // day as the rounded-down lower bound.
            String amPm = amPmFormat.format(startTime);

            String range;
            // Both bounds keep their markers when ThemeUtils.enabled is set or when the slot
            // crosses noon or midnight; for example, a start of 11:55 AM gives "11:50 AM–12:00
            // PM".
            if (ThemeUtils.enabled || lowerAm != upperAm) {
                range = lowerBound + '–' + upperBound;
            } else {
                Intrinsics.checkNotNullExpressionValue(lowerBound, "lowerTimeBound");
                // Otherwise the marker is dropped where it would repeat: from the end of the lower
                // bound and from the start of the upper one. So "4:20 PM" and "4:30 PM" give
                // "4:20–4:30 PM", and in locales that put the marker first, only the lower bound
                // keeps it. replace removes every occurrence before trimming.
                String lowerPart = StringsKt.endsWith(lowerBound, amPm, false) ? StringsKt.trim((CharSequence) StringsKt.replace(lowerBound, amPm, "", false)).toString() : lowerBound;
                Intrinsics.checkNotNullExpressionValue(upperBound, "upperTimeBound");
                range = lowerPart + '–' + (StringsKt.startsWith(upperBound, amPm, false) ? StringsKt.trim((CharSequence) StringsKt.replace(upperBound, amPm, "", false)).toString() : upperBound);
            }
            return range;
        }
    }

    /**
     * Counts a time as still ahead until its slot ends, so a post at 16:22 stays in the future
     * until 16:30. Returns on the first such time; an empty set gives false.
     */
    public static boolean hasFutureTime(ScheduledPost $this) {
        Calendar now = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(now, "getInstance()");
        for (Date time : $this.times) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            ScheduleTimes.roundUpToTenMinutes(cal);
            if (cal.after(now)) {
                return true;
            }
        }
        return false;
    }

    @Override public Object clone() {
        // Makes a deep copy by a JSON round trip with the model type token, so the nested sets,
        // boards and accounts are new objects. checkNotNull throws if the text does not parse
        // back.
        Object copy = HelpersKt.fromJsonSafely(HelpersKt.toJsonString(this), new ModelTypeToken(), "");
        Intrinsics.checkNotNull(copy);
        return (ScheduledPost) copy;
    }
}
