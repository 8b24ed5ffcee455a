/*
 * Tracks how many uses of an incentive remain, keyed by the incentive's first key and stored as a
 * JSON list in shared preferences under "prefsKeyAvailableActions". findOrCreate reads that list
 * but never writes it. useCredit reads it, decrements the matching credit, writes the whole list
 * back and posts a change event. Both locate the credit the same way, so a fresh credit returned
 * by findOrCreate is not in storage, and useCredit does nothing for it.
 */
package app.model;

import app.util.Prefs;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Incentive;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.ArraysKt;

public final class IncentiveCredit {
    @SerializedName("key")
    @NotNull
    private final String key;
    @SerializedName("funding_amount")
    private final int fundingAmount;
    @SerializedName("uses")
    private final int uses;
    @SerializedName("uses_left")
    private int usesLeft;

    /**
     * A credit built here has zero funding and zero uses left; credits read by Gson get their
     * counts from the stored JSON instead.
     */
    public IncentiveCredit(@NotNull String key) {
        this.key = key;
        this.fundingAmount = 0;
        this.uses = 0;
        this.usesLeft = 0;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }

    public final int getFundingAmount() {
        return this.fundingAmount;
    }

    public final int getUsesLeft() {
        return this.usesLeft;
    }

    public final void setUsesLeft(int usesLeft) {
        this.usesLeft = usesLeft;
    }

    public static final class IncentiveCreditStore {
        public static IncentiveCredit findOrCreate(Incentive incentive) {
            Intrinsics.checkNotNullParameter(incentive, "incentive");
            // Only the first key identifies the credit; ArraysKt.first throws if the incentive has
            // no keys.
            String key = ArraysKt.first(incentive.getKeys());
            Intrinsics.checkNotNullParameter(key, "key");
            Object next = null;
            Iterator it = Prefs.getJson(Prefs.getPreferences(null), "prefsKeyAvailableActions", new ItemListTypeToken()).iterator();
            while (it.hasNext()) {
                Object candidate = it.next();
                if (Intrinsics.areEqual(((IncentiveCredit) candidate).getKey(), key)) {
                    next = candidate;
                    break;
                }
            }
            IncentiveCredit incentiveCredit = (IncentiveCredit) next;
            // A missing entry yields a new credit with no uses left, and it is not saved to
            // preferences.
            return incentiveCredit == null ? new IncentiveCredit(key) : incentiveCredit;
        }

        public static void useCredit(Incentive incentive) {
            Intrinsics.checkNotNullParameter(incentive, "incentive");
            String key = ArraysKt.first(incentive.getKeys());
            Intrinsics.checkNotNullParameter(key, "key");
            List<IncentiveCredit> list = (List<IncentiveCredit>) Prefs.getJson(Prefs.getPreferences(null), "prefsKeyAvailableActions", new ItemListTypeToken());
            Iterator<IncentiveCredit> iterator = list.iterator();
            IncentiveCredit credit = null;
            while (iterator.hasNext()) {
                IncentiveCredit candidate = iterator.next();
                if (Intrinsics.areEqual(candidate.getKey(), key)) {
                    credit = candidate;
                    break;
                }
            }
            // Uses never go below zero: a credit already at 0, or no matching credit, leaves
            // storage untouched and posts no event. Example: usesLeft 2 becomes 1 and the list is
            // saved.
            if (credit != null && credit.getUsesLeft() > 0) {
                credit.setUsesLeft(credit.getUsesLeft() - 1);
                Prefs.putValue(Prefs.getPreferences(null), "prefsKeyAvailableActions", list, new ItemListTypeToken());
                new Event("cmdNotifyCreditChanged").post(0L);
            }
        }
    }
}
