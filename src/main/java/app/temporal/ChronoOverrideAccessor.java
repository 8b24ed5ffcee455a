/*
 * Wraps a temporal that ParsedTemporal presents under a different chronology or zone. Date-based
 * fields go to dateChronology when it is set, so a converted date supplies the date fields while
 * time fields still come from fallbackAccessor. getLong, isSupported and range all apply this same
 * rule, so they agree on where each field is read.
 */
package app.temporal;

import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.jdk8.DefaultInterfaceTemporalAccessor;

import org.threeten.bp.ZoneId;
import org.threeten.bp.chrono.ChronoLocalDate;
import org.threeten.bp.chrono.Chronology;
import org.threeten.bp.temporal.ValueRange;

/**
 * Temporal view that reads date-based fields from the overriding date, if any, and reports the
 * overriding chronology and zone; everything else comes from the original accessor.
 */
public final class ChronoOverrideAccessor extends DefaultInterfaceTemporalAccessor {

    /**
     * Null when no chronology conversion happened, in which case every field is read from
     * fallbackAccessor.
     */
    public final ChronoLocalDate dateChronology;
    public final TemporalAccessor fallbackAccessor;
    public final Chronology chronology;
    public final ZoneId zone;

    public ChronoOverrideAccessor(ChronoLocalDate dateChronology, TemporalAccessor fallbackAccessor,
                                  Chronology chronology, ZoneId zone) {
        this.dateChronology = dateChronology;
        this.fallbackAccessor = fallbackAccessor;
        this.chronology = chronology;
        this.zone = zone;
    }

    @Override public final long getLong(TemporalField field) {
        if (dateChronology != null && field.isDateBased()) {
            return dateChronology.getLong(field);
        }

        return fallbackAccessor.getLong(field);
    }

    @Override public final <R> R query(TemporalQuery<R> query) {
        // The stored chronology and zone are returned as they are, even when null, instead of
        // being asked of the wrapped temporal.
        if (query == TemporalQueries.chronology()) return (R) chronology;
        if (query == TemporalQueries.zoneId()) return (R) zone;
        // Precision always comes from the wrapped temporal.
        if (query == TemporalQueries.precision()) return fallbackAccessor.query(query);

        // Other queries run against this view, so they read fields through the routing above.
        return query.queryFrom(this);
    }

    @Override public final boolean isSupported(TemporalField field) {
        if (dateChronology != null && field.isDateBased()) {
            return dateChronology.isSupported(field);
        }

        return fallbackAccessor.isSupported(field);
    }

    @Override public final ValueRange range(TemporalField field) {
        if (dateChronology != null && field.isDateBased()) {
            return dateChronology.range(field);
        }

        return fallbackAccessor.range(field);
    }
}
