/*
 * Defines the contract of a form that describes a paper format by name, width, height and unit,
 * plus static helpers that run it. setupUnits fills the unit toggles from the cached unit list,
 * picks the starting unit, decorates the size fields with labelled icons and wires the paper-size
 * drop-down and create button; saveUnitState stores the checked unit so a later setupUnits can
 * restore it. addCustomFormat turns a name and size into a custom format, puts it first in the
 * stored custom list and the cached format groups, and posts an event. The toggles and Cache.units
 * share one order, which both unit methods rely on.
 */
package com.dorderio.app.activity.main;

import app.picker.TextIconDrawable;
import kotlin.collections.MapsKt;
import app.util.ThemeUtils;
import com.dorderio.core.util.Logger2;
import kotlin.text.StringsKt;
import app.billing2.AnalyticsLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewGroupKt;
import androidx.fragment.app.Fragment;

import app.model.DesignFormat;
import app.model.FormatGroup;
import app.model.FormatOption;
import app.model.MediaGroup;
import app.model.Place;

import com.dorderio.app.model.Cache;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Size;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.utilities.test.myFormats;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * Implemented by the hosts of the form; the helpers null-check the views and hosts before using
 * them.
 */
public interface FormatCreatorView {

    EditText getNameField();

    EditText getWidthField();

    EditText getHeightField();

    MaterialButtonToggleGroup getUnitDropDown();

    boolean isCustomFormatAllowed();

    /**
     * Host activity, used for resources, theme, the intent's UNIT extra and the event's sender
     * hash; may be null.
     */
    Activity getActivity6();

    Fragment getFragment();

    EditText getPaperSizeDropDown();

    View getCreateButton();

    /** The activity the form is shown in (the create button's handler reads it by this name). */
    default Activity getHostActivity() {
        return getActivity6();
    }

    /** The unit toggles, under the name the create button's handler uses. */
    default MaterialButtonToggleGroup getUnitGroup() {
        return getUnitDropDown();
    }

    /**
     * Whether the form adds a named format to the custom list (the add-format dialog) rather
     * than only picking a size (the custom-size dialog).
     */
    default boolean isAddingFormat() {
        return isCustomFormatAllowed();
    }

    /** Sets up the unit toggles, the size icons and the listeners of the form. */
    default void initScreen(Bundle savedInstanceState) {
        FormatCreatorViewKt.setupUnits(this, savedInstanceState);
    }

    /** Same as {@link #initScreen}, for holders that are not screens. */
    default void setupUnits(Bundle savedInstanceState) {
        FormatCreatorViewKt.setupUnits(this, savedInstanceState);
    }

    /** Keeps the checked unit across recreation. */
    default void onSaveInstanceState(Bundle outState) {
        FormatCreatorViewKt.saveUnitState(this, outState);
    }

    final class FormatCreatorViewKt {
        public static DesignFormat addCustomFormat(FormatCreatorView formatCreator, String name, Size size, String unit) {
            // Clones the first cached format of the same size in the given unit, so the new entry
            // starts from its other settings; with no match a blank format is built.
            DesignFormat format = CollectionsKt.firstOrNull(UtilsKt.getFormatsMatchingSize(size, Cache.getFormats(), unit, false, 24));
            if (format != null)
                format = format.clone();
            else {
                format = new DesignFormat();
                format.setStringId("custom_size_fake_id");
                format.setWidth(size.getWidth());
                format.setHeight(size.getHeight());
                format.setUnit(unit);
            }

            // Whatever the source, id, name, size, unit and custom flag are overwritten, so each
            // call yields a new entry with a random UUID id, even for a size already saved.
            String id = UUID.randomUUID().toString();
            format.setStringId(id);
            format.setName(name);
            format.setWidth(size.getWidth());
            format.setHeight(size.getHeight());
            format.setUnit(unit);
            format.setCustom(true);
            AnalyticsLogger.logEvent("Added custom format", MapsKt.mapOf(new Pair<>("size", format.getWidth() + "x" + format.getHeight() + unit)), true, true);
            List<DesignFormat> formatsInCustomGroup = UtilsKt.getCustomFormats(true);
            // New formats go to the front of both the custom list and the stored CUSTOM_FORMATS id
            // list, so the newest shows first.
            formatsInCustomGroup.add(0, format);
            UtilsKt.setCustomFormats(formatsInCustomGroup);
            List<String> customFormatIds = UtilsKt.getStoredIds("CUSTOM_FORMATS");
            customFormatIds.add(0, format.getKey());
            UtilsKt.storeIds("CUSTOM_FORMATS", customFormatIds);
            // A size of one after the insert means the custom group did not exist before, which
            // decides between updating the group and creating it.
            boolean newCustomFormatGroup = formatsInCustomGroup.size() == 1;
            if (!newCustomFormatGroup) {
                List<FormatGroup> formatGroups = Cache.getFormatGroups();
                FormatGroup customFormatGroup = null;
                // Finds the existing group by its CUSTOM_FORMATS key; if none matches, the group
                // list is written back as it was.
                for (FormatGroup formatGroup : formatGroups) {
                    if ("CUSTOM_FORMATS".equals(formatGroup.getKey())) {
                        customFormatGroup = formatGroup;
                        break;
                    }
                }
                if (customFormatGroup != null)
                    customFormatGroup.setFormats(formatsInCustomGroup);
                Cache.setFormatGroups(formatGroups);
            }
            else {
                // The id list stored under the empty key gets CUSTOM_FORMATS at its front only
                // when it already has entries, so an empty list stays empty.
                List<String> userFormatIds = UtilsKt.getStoredIds("");
                if (!userFormatIds.isEmpty()) {
                    userFormatIds.add(0, "CUSTOM_FORMATS");
                    UtilsKt.storeIds("", userFormatIds);
                }
                FormatGroup customFormatGroup = UtilsKt.createCustomFormatGroup(formatsInCustomGroup);
                // The cached group list is copied into a mutable list before the new group is put
                // first.
                List<FormatGroup> formatGroups = CollectionsKt.toMutableList(Cache.getFormatGroups());
                formatGroups.add(0, customFormatGroup);
                Cache.setFormatGroups(formatGroups);
            }
            Activity activity = formatCreator.getActivity6();
            // A missing activity gives 0 as the sender hash; the event also carries the new format
            // and whether its group was just created.
            int activityHash = activity != null ? activity.hashCode() : 0;
            new Event("cmdAddCustomFormat", null, activityHash, null, format, null, null, null, null, Boolean.valueOf(newCustomFormatGroup), null, 1514).post(0L);
            return format;
        }

        public static void setupUnits(FormatCreatorView formatCreator, Bundle savedInstanceState) {
            for (Place unit : Cache.units) {
                // Inflates one unattached item per cached unit, labelled with the lower-cased unit
                // name and added in list order, so toggle child i matches Cache.units index i.
                TextView rbUnit = formatCreator.getUnitDropDown() != null ? (TextView) HelpersKt.inflate(formatCreator.getUnitDropDown(), R.layout.item_unit, false) : null;
                if (rbUnit != null)
                    rbUnit.setText(HelpersKt.toLowerUs(unit.name));
                if (formatCreator.getUnitDropDown() != null)
                    formatCreator.getUnitDropDown().addView(rbUnit);
            }

            // The starting unit comes from saved state first, then the fragment's arguments, then
            // the activity's intent, each under the UNIT key.
            String unit = savedInstanceState != null ? savedInstanceState.getString("UNIT") : null;
            if (unit == null) {
                Fragment fragment = formatCreator.getFragment();
                Bundle arguments = fragment != null ? fragment.getArguments() : null;
                unit = arguments != null ? arguments.getString("UNIT") : null;
                if (unit == null) {
                    Activity activity = formatCreator.getActivity6();
                    Intent intent = activity != null ? activity.getIntent() : null;
                    unit = intent != null ? intent.getStringExtra("UNIT") : null;
                }
            }

            Place currentUnitPlace = null;
            for (Place place : Cache.units) {
                // The match ignores case, so a stored "MM" finds a unit named "mm".
                if (StringsKt.equals(place.name, unit, true)) {
                    currentUnitPlace = place;
                    break;
                }
            }

            // With units present, an unknown or missing unit checks the first toggle; the empty
            // check guards ViewGroup.get, which throws for a missing child.
            if (!Cache.units.isEmpty()) {
                MaterialButtonToggleGroup unitDropDown = formatCreator.getUnitDropDown();
                if (unitDropDown != null) {
                    int index = currentUnitPlace != null ? Cache.units.indexOf(currentUnitPlace) : 0;
                    unitDropDown.check(ViewGroupKt.get(unitDropDown, index).getId());
                }
            }

            Context context = formatCreator.getActivity6();
            Resources res = context != null ? context.getResources() : null;
            if (res != null) {
                // Falls back to solid black when the color list can't be resolved.
                ColorStateList bg_color_states = ResourcesCompat.getColorStateList(res, R.color.mtrl_outlined_icon_color_selector, formatCreator.getActivity6() != null ? formatCreator.getActivity6().getTheme() : null);
                if (bg_color_states == null)
                    bg_color_states = ColorStateList.valueOf(Color.BLACK);

                res = formatCreator.getActivity6() != null ? formatCreator.getActivity6().getResources() : null;
                if (res != null) {
                    ColorStateList icon_color_states = ResourcesCompat.getColorStateList(res, R.color.mtrl_outlined_icon_background_color_selector, formatCreator.getActivity6() != null ? formatCreator.getActivity6().getTheme() : null);

                    EditText widthField = formatCreator.getWidthField();
                    if (widthField != null) {
                        TextInputLayout layout = HelpersKt.findTextInputLayout(widthField);
                        if (layout != null) {
                            String text = ThemeUtils.getString(R.string.width_abbreviation);
                            float font_size = widthField.getTextSize();
                            // Both size fields get a start icon that draws the abbreviation at the
                            // field's own text size beside a tinted 12dp icon with 4dp padding;
                            // only the last argument differs, a fifth of the icon size here and
                            // -2dp for height.
                            float icon_size = ThemeUtils.dpToPx(12f);
                            float padding_start = ThemeUtils.dpToPx(4f);
                            Drawable icon = ThemeUtils.getDrawable(R.drawable.ic_width_24dp, formatCreator.getActivity6());
                            icon.setTintList(bg_color_states);
                            layout.setStartIconDrawable(new TextIconDrawable(text, bg_color_states, font_size, icon_color_states, icon_size, padding_start, icon, icon_size / 5));
                        }
                    }

                    EditText heightField = formatCreator.getHeightField();
                    if (heightField != null) {
                        TextInputLayout layout = HelpersKt.findTextInputLayout(heightField);
                        if (layout != null) {
                            String text = ThemeUtils.getString(R.string.height_abbreviated);
                            float font_size = heightField.getTextSize();
                            float icon_size = ThemeUtils.dpToPx(12f);
                            float padding_start = ThemeUtils.dpToPx(4f);
                            Drawable icon = ThemeUtils.getDrawable(R.drawable.ic_height_24dp, formatCreator.getActivity6());
                            icon.setTintList(bg_color_states);
                            layout.setStartIconDrawable(new TextIconDrawable(text, bg_color_states, font_size, icon_color_states, icon_size, padding_start, icon, ThemeUtils.dpToPx(-2f)));
                        }
                    }
                }
            }

            // Enabled options of every media group, offered by the paper size drop down
            List<FormatOption> commonFormats = new ArrayList<>();
            // Flattens the enabled options of all media groups in cache order; options are not
            // deduplicated across groups.
            for (MediaGroup mediaGroup : Cache.mediaGroups) {
                List<FormatOption> enabledOptions = new ArrayList<>();
                for (FormatOption option : mediaGroup.items) {
                    if (option.enabled)
                        enabledOptions.add(option);
                }
                commonFormats.addAll(enabledOptions);
            }

            View paperSizeDropDown = formatCreator.getPaperSizeDropDown();
            if (paperSizeDropDown != null) {
                paperSizeDropDown.setOnTouchListener(new FormTouchListener(formatCreator, commonFormats, 0));
            }

            // The width and height fields get no text watcher; the sizes are read and checked when
            // the create button is tapped.

            if (formatCreator.getCreateButton() != null)
                formatCreator.getCreateButton().setOnClickListener(new ClickHandler(formatCreator, 1));

            myFormats.textField.name.INSTANCE.set(formatCreator.getNameField());
            myFormats.textField.width.INSTANCE.set(formatCreator.getWidthField());
            myFormats.textField.height.INSTANCE.set(formatCreator.getHeightField());
            myFormats.dropDown.selectCommonPaperSize.INSTANCE.set(formatCreator.getPaperSizeDropDown());
            myFormats.dropDown.unit.INSTANCE.set(formatCreator.getUnitDropDown());
            myFormats.button.create.INSTANCE.set(formatCreator.getCreateButton());
        }

        public static void saveUnitState(FormatCreatorView formatCreator, Bundle outState) {
            Place selectedPlace = null;
            try {
                // A toggle group reports -1 when nothing is checked; then no unit is saved.
                if (!(formatCreator.getUnitDropDown() != null && formatCreator.getUnitDropDown().getCheckedButtonId() == -1)) {
                    MaterialButtonToggleGroup unitDropDown = formatCreator.getUnitDropDown();
                    if (unitDropDown != null) {
                        View checked = unitDropDown.findViewById(unitDropDown.getCheckedButtonId());
                        // Maps the checked child back to Cache.units through the shared order;
                        // getOrNull gives null for an index outside the list, such as -1 when the
                        // child is not found.
                        selectedPlace = CollectionsKt.getOrNull(Cache.units, unitDropDown.indexOfChild(checked));
                    }
                }
            } catch (Throwable t) {
                // Any failure while reading the toggles is only logged, so saving instance state
                // goes on.
                Logger2.warn(t);
            }

            // Without a unit the key is removed, so a stale UNIT value is not carried over.
            if (selectedPlace != null)
                outState.putString("UNIT", selectedPlace.name);
            else
                outState.remove("UNIT");
        }
    }
}
