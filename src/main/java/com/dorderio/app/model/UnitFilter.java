/*
 * Lists the paper-size unit filters, each pairing a label string with the measurement units it
 * covers. getTitle joins the label from getPaperSizeText with the names from getUnits, so the
 * overrides on AUTO and US_SIZES also change the title. AUTO has no units of its own and borrows
 * those of US_SIZES or INTERNATIONAL_SIZES, chosen by country on each call.
 */
package com.dorderio.app.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.util.ThemeUtils;

import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.dorderio.core.fragment.SelectableOption;
import com.dorderio.core.util.HelpersKt;

import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import kotlin.sequences.SequencesKt;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.collections.ArraysKt;

public enum UnitFilter implements SelectableOption {
    AUTO(
            R.string.automatic,
            new String[]{}
    ) {
        @Override
        public @NotNull String[] getUnits() {
            // A stored user country takes priority, and the locale's country is used only when
            // none is stored. The United States and Canada get inches; other countries get
            // centimetres and millimetres.
            String country = UsageKt.getUserCountry();
            if (country == null) {
                country = UsageKt.getUserLocale().getCountry();
            }

            if (Objects.equals(country, Locale.US.getCountry()) || Objects.equals(country, Locale.CANADA.getCountry())) {
                return UnitFilter.US_SIZES.getUnits();

            } else {
                return UnitFilter.INTERNATIONAL_SIZES.getUnits();
            }
        }
    },
    /**
     * The label id is 0 and goes unused, because getPaperSizeText below builds the label from the
     * display names of the United States and Canada, joined with syntax_s1_and_s2.
     */
    US_SIZES(
            0,
            "in"
    ) {
        @Override
        public @NotNull String getPaperSizeText() {
            String usCountry = Locale.US.getCountry();
            String canadaCountry = Locale.CANADA.getCountry();

            // "AP" is a region code without a display name of its own
            return ThemeUtils.formatString(R.string.syntax_s1_and_s2,
                    usCountry.equals("AP")
                            ? "Asia/Pacific Region"
                            : new Locale("", HelpersKt.upperCaseLocaleIndependent(usCountry)).getDisplayCountry(),
                    canadaCountry.equals("AP")
                            ? "Asia/Pacific Region"
                            : new Locale("", HelpersKt.upperCaseLocaleIndependent(canadaCountry)).getDisplayCountry());

        }
    },
    INTERNATIONAL_SIZES(
            R.string.international,
            "cm", "mm"
    ),
    ALL_SIZES(
            R.string.all_sizes,
            "in", "cm", "mm"
    );

    private Integer titleId;
    private Drawable icon;

    private final int paperSizeTextId;

    private final String[] units;

    private @DrawableRes Integer iconId;
    private final String contentDescription;

    UnitFilter(
            @StringRes int paperSizeTextId,
            String... units
    ) {
        this.paperSizeTextId = paperSizeTextId;
        this.units = units;

        // The description is computed once per constant, from the constant itself, while the enum
        // initializes.
        contentDescription = HelpersKt.contentDescriptionOf(this);
    }

    public String getPaperSizeText() {
        return ThemeUtils.getString(paperSizeTextId);
    }

    public @NotNull String[] getUnits() {
        return units;
    }

    @Override
    public @Nullable Integer getIconId() {
        return iconId;
    }

    @Override
    public @Nullable Integer getTitleId() {
        return titleId;
    }

    @Override
    public @NotNull String getContentDescription() {
        return contentDescription;
    }

    @Override
    public @Nullable Drawable getIcon() {
        return icon;
    }

    @Override
    public @NotNull String getTitle() {
        String unitsNames;

        // The unit count picks how names are joined: none leaves only the label, one unit is used
        // as is, and two go through syntax_s1_and_s2. Three or more start with the first unit and
        // append each later one through syntax_enumeration, so ALL_SIZES gives "in" followed by
        // the enumeration formats of "cm" and "mm".
        if (getUnits().length == 0) {
            unitsNames = null;
        } else if (getUnits().length == 1) {
            unitsNames = ArraysKt.single(getUnits());
        } else if (getUnits().length == 2) {
            unitsNames = ThemeUtils.formatString(R.string.syntax_s1_and_s2,
                    ArraysKt.first(getUnits()),
                    ArraysKt.last(getUnits()));
        } else {
            StringBuilder buffer = new StringBuilder(
                    ArraysKt.first(getUnits()));

            Iterator iterator = SequencesKt.drop(ArraysKt.asSequence(getUnits()), 1).iterator();
            while (iterator.hasNext())
                buffer.append(ThemeUtils.formatString(R.string.syntax_enumeration, (String) iterator.next()));

            unitsNames = buffer.toString();
        }

        // Only a filter with no units gets the bare label; otherwise the label and unit names go
        // through s1_s2_in_brackets. AUTO never takes the bare branch, since its getUnits returns
        // one or two units.
        if (unitsNames == null)
            return getPaperSizeText();
        else
            return ThemeUtils.formatString(R.string.s1_s2_in_brackets,
                    getPaperSizeText(), unitsNames);
    }
}
