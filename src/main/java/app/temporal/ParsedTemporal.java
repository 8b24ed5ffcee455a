/*
 * Decides once, at construction, which accessor formatting reads from, and keeps the formatter's
 * locale and decimal style alongside it. Overrides equal to the temporal's own chronology or zone
 * are discarded. A zone override on a value with an instant converts it to a zoned date-time.
 * Otherwise the temporal is checked for compatibility and wrapped in ChronoOverrideAccessor.
 * getLongOrNull and extract then read from that accessor, with lenience deciding whether missing
 * values throw or become null.
 */
package app.temporal;

import com.dorderio.core.util.Logger2;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;

import java.util.Locale;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.chrono.ChronoLocalDate;
import org.threeten.bp.chrono.Chronology;
import org.threeten.bp.chrono.IsoChronology;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.zone.ZoneRules;
import org.threeten.bp.zone.ZoneRulesException;

/** Wraps a temporal for formatting, applying the formatter's chronology and zone overrides. */
public final class ParsedTemporal {

    public TemporalAccessor accessor;
    public Locale locale;
    public DecimalStyle decimalStyle;
    public int lenience;

    public ParsedTemporal(TemporalAccessor temporal, DateTimeFormatter context) {
        Chronology overrideChronology = context.chrono;
        ZoneId overrideZone = context.zone;
        // With neither override set, the temporal is used unchanged.
        if (overrideChronology != null || overrideZone != null) {
            Chronology temporalChronology = temporal.query(TemporalQueries.chronology());
            ZoneId temporalZone = temporal.query(TemporalQueries.zoneId());
            ChronoLocalDate date = null;
            // An override that Logger2.areEqual finds equal to the temporal's own value is
            // cleared, so a formatter in the same zone or chronology adds no wrapper.
            if (Logger2.areEqual(temporalChronology, overrideChronology)) {
                overrideChronology = null;
            }
            if (Logger2.areEqual(temporalZone, overrideZone)) {
                overrideZone = null;
            }
            if (overrideChronology != null || overrideZone != null) {
                Chronology effectiveChronology = overrideChronology != null ? overrideChronology : temporalChronology;
                ZoneId effectiveZone = overrideZone != null ? overrideZone : temporalZone;
                if (overrideZone != null) {
                    // A temporal with an instant, such as an Instant formatted with the override
                    // zone Europe/Paris, becomes a Paris zoned date-time, using ISO when no
                    // chronology is known. This branch returns at once, so no wrapper is built.
                    if (temporal.isSupported(ChronoField.INSTANT_SECONDS)) {
                        if (effectiveChronology == null) effectiveChronology = IsoChronology.INSTANCE;
                        temporal = effectiveChronology.zonedDateTime(Instant.from(temporal), overrideZone);
                        // the instant is converted to a date-time in the override zone
                        this.accessor = temporal;
                        this.locale = context.locale;
                        this.decimalStyle = context.decimalStyle;
                        return;
                    } else {
                        ZoneId normalizedZone = overrideZone;
                        try {
                            ZoneRules rules = overrideZone.getRules();
                            if (rules.isFixedOffset()) {
                                // a fixed-offset zone is compared as its offset
                                normalizedZone = rules.getOffset(Instant.EPOCH);
                            }
                        } catch (ZoneRulesException ex) {
                            // no rules available, compare the zone itself
                        }
                        // A temporal without an offset, or a zone whose rules are not fixed,
                        // passes without a check. A zone fixed at +01:00 against a temporal
                        // reporting +02:00 throws.
                        ZoneOffset offset = temporal.query(TemporalQueries.offset());
                        if (normalizedZone instanceof ZoneOffset) {
                            if (offset != null && !normalizedZone.equals(offset)) {
                                throw new DateTimeException("Invalid override zone for temporal: " + overrideZone + " " + temporal);
                            }
                        }
                    }
                }
                if (overrideChronology != null) {
                    if (temporal.isSupported(ChronoField.EPOCH_DAY)) {
                        // convert to a date immediately
                        date = effectiveChronology.date(temporal);
                    } else if (overrideChronology != IsoChronology.INSTANCE || temporalChronology != null) {
                        // Without an epoch day no date can be built. Unless the override is ISO on
                        // a temporal with no chronology of its own, any supported date-based field
                        // throws.
                        for (ChronoField field : ChronoField.values()) {
                            if (field.isDateBased() && temporal.isSupported(field)) {
                                throw new DateTimeException("Invalid override chronology for temporal: " + overrideChronology + " " + temporal);
                            }
                        }
                    }
                }
                // date stays null unless a chronology override converted it. When it did, the
                // wrapper takes only non-date fields from the original.
                temporal = new ChronoOverrideAccessor(date, temporal, effectiveChronology, effectiveZone);
            }
        }
        this.accessor = temporal;
        this.locale = context.locale;
        this.decimalStyle = context.decimalStyle;
    }

    public final Long getLongOrNull(TemporalField field) {
        try {
            return accessor.getLong(field);

        } catch (DateTimeException ex) {
            // With lenience above zero, an unreadable field yields null instead of the exception.
            if (lenience > 0) return null;

            throw ex;
        }
    }

    public final <R> R extract(TemporalQuery<R> query) {
        R result = accessor.query(query);
        // A null query result is an error only when lenience is zero.
        if (result == null && lenience == 0) {
            throw new DateTimeException("Unable to extract value: " + accessor.getClass());
        }

        return result;
    }

    @Override public final String toString() {
        return accessor.toString();
    }
}
