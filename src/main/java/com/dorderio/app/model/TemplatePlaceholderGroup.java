/*
 * Models a titled, ordered group of template placeholders and builds the sorted group list from
 * raw placeholder entries plus an optional settings map. formCustomGroups puts each entry into a
 * bucket by group id, falling back to the default id for its asset type. It makes one group per
 * key of the settings map, appends any default group whose type is still missing, and sorts the
 * result by order and then by type. groupBySection rewrites each group's entries into
 * per-asset-type sections, each followed by a synthetic header entry. Only entries is mutable, and
 * it is replaced on default groups after construction.
 */
package com.dorderio.app.model;

import com.dorderio.certificates.R;


import kotlin.comparisons.ComparisonsKt;

import app.model.AssetTypeOrderComparator;
import app.model.ByNameComparator;
import app.model.TemplatePlaceholder;
import app.model.TemplatePlaceholderConfig;

import kotlin.jvm.functions.Function1;

import app.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;


import kotlin.jvm.internal.Intrinsics;

/**
 * Equality and hashing cover all six fields, entries included, so reassigning entries changes
 * hashCode.
 */
public final class TemplatePlaceholderGroup {
    public final TemplatePlaceholdersGroupType type;
    public final String id;
    public final int order;
    public final String title;
    public final String subtitle;
    /**
     * Non-final so formCustomGroups can swap in the sectioned list on a freshly built default
     * group.
     */
    public List<TemplatePlaceholder> entries;

    public TemplatePlaceholderGroup(TemplatePlaceholdersGroupType type, String id, int order, String title,
            String subtitle, List<TemplatePlaceholder> entries) {
        this.type = type;
        this.id = id;
        this.order = order;
        this.title = title;
        this.subtitle = subtitle;
        this.entries = entries;
    }

    /**
     * Starts with no subtitle and Kotlin's shared read-only empty list, so callers must replace
     * entries rather than add to it.
     */
    public TemplatePlaceholderGroup(TemplatePlaceholdersGroupType type, String id, int order, String title) {
        this(type, id, order, title, null, (List) EmptyList.INSTANCE);
    }

    @Override
    public final int hashCode() {
        // Folds fields in declaration order with multiplier 31; null title or subtitle contributes
        // 0, while type and id must be non-null.
        int result = type.hashCode() * 31;
        result = ((result + id.hashCode()) * 31 + order) * 31;
        result = (result + (title == null ? 0 : title.hashCode())) * 31;
        result = (result + (subtitle != null ? subtitle.hashCode() : 0)) * 31;
        return entries.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("TemplatePlaceholderGroup(type=").append(type).append(", id=").append(id)
                .append(", order=").append(order).append(", title=").append(title).append(", subtitle=")
                .append(subtitle).append(", entries=").append(entries).append(')').toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemplatePlaceholderGroup)) {
            return false;
        }
        TemplatePlaceholderGroup other = (TemplatePlaceholderGroup) o;
        if (type != other.type) {
            return false;
        }
        if (!Intrinsics.areEqual(id, other.id)) {
            return false;
        }
        if (order != other.order) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(subtitle, other.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(entries, other.entries)) {
            return false;
        }
        return true;
    }

    public static final class Companion {
        /**
         * groups may be null, meaning no custom groups; entries are bucketed first so both custom
         * and default groups can look up their members by id.
         */
        public static List formCustomGroups(HashMap<String, Object> groups, ArrayList<TemplatePlaceholder> entries) {
            // Used as the subtitle of any custom group whose settings lack a main_label.
            String defaultSubtitle = ThemeUtils.getString(R.string.auto_populate_templates_with_your_own_content);

            // Entries without an explicit group fall into the default group of their asset type
            LinkedHashMap<String, List<TemplatePlaceholder>> groupedEntries = new LinkedHashMap<>();
            for (TemplatePlaceholder entry : entries) {
                TemplatePlaceholderConfig config = entry.config;
                String groupId = config.groupId;
                // Example: an IMAGE entry with no group id lands in the MEDIA type's bucket, and
                // any asset type other than TEXT or IMAGE goes to STYLE.
                if (groupId == null) {
                    TemplatePlaceholdersGroupType groupType;
                    switch (config.assetType) {
                        case TEXT:
                            groupType = TemplatePlaceholdersGroupType.TEXT;
                            break;
                        case IMAGE:
                            groupType = TemplatePlaceholdersGroupType.MEDIA;
                            break;
                        default:
                            groupType = TemplatePlaceholdersGroupType.STYLE;
                            break;
                    }
                    groupId = groupType.getId();
                }
                // The LinkedHashMap keeps buckets in first-seen order and entries in input order;
                // groupBySection later re-sorts them by name.
                List<TemplatePlaceholder> groupList = groupedEntries.get(groupId);
                if (groupList == null) {
                    groupList = new ArrayList<>();
                    groupedEntries.put(groupId, groupList);
                }
                groupList.add(entry);
            }

            List<TemplatePlaceholderGroup> result;
            if (groups != null) {
                ArrayList<TemplatePlaceholderGroup> customGroups = new ArrayList<>(groups.size());
                for (Map.Entry<String, Object> group : groups.entrySet()) {
                    String key = group.getKey();
                    // The same key is the group id, the source of the group type and the lookup
                    // key into the buckets.
                    TemplatePlaceholdersGroupType groupType = TemplatePlaceholdersGroupType.Companion.fromId(key);
                    Object value = group.getValue();
                    Map groupData = value instanceof Map ? (Map) value : null;
                    // section_order counts only when it is itself a map; any other value is
                    // treated as an empty ordering.
                    Object orderValue = groupData != null ? groupData.get("section_order") : null;
                    Map sectionOrder = orderValue instanceof Map ? (Map) orderValue : null;
                    if (sectionOrder == null) {
                        sectionOrder = MapsKt.emptyMap();
                    }

                    // Titles are precomputed only for non-utility asset types, read from a key
                    // like foo_label for a type whose id is Foo.
                    ArrayList<TemplateAssetType> sectionTypes = new ArrayList<>();
                    for (TemplateAssetType assetType : TemplateAssetType.values()) {
                        if (!assetType.isUtilityType()) {
                            sectionTypes.add(assetType);
                        }
                    }
                    // mapCapacity sizes the map for the expected entry count, with a floor of 16.
                    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(sectionTypes, 10));
                    if (capacity < 16) {
                        capacity = 16;
                    }
                    Map<TemplateAssetType, String> sectionTitles = new LinkedHashMap<>(capacity);
                    for (TemplateAssetType assetType : sectionTypes) {
                        Object sectionLabel;
                        if (groupData != null) {
                            String typeId = assetType.getId().toLowerCase(Locale.ROOT);
                            sectionLabel = groupData.get(typeId + "_label");
                        } else {
                            sectionLabel = null;
                        }
                        // A label that is present but not a String fails this cast; a missing
                        // label stays null and defers to later fallbacks.
                        Pair<TemplateAssetType, String> pair = new Pair<>(assetType, (String) sectionLabel);
                        sectionTitles.put(pair.getFirst(), pair.getSecond());
                    }

                    // A configured group with no matching entries is still created, and
                    // groupBySection turns its empty list into an empty result.
                    List<TemplatePlaceholder> groupEntries = groupedEntries.get(key);
                    if (groupEntries == null) {
                        groupEntries = (List) EmptyList.INSTANCE;
                    }

                    Object orderObject = groupData != null ? groupData.get("order") : null;
                    // Only an Integer counts; a Long or Double order is treated as missing and
                    // becomes 0.
                    Integer order = orderObject instanceof Integer ? (Integer) orderObject : null;
                    TemplatePlaceholdersGroupType media = TemplatePlaceholdersGroupType.MEDIA;
                    String label = (String) (groupData != null ? groupData.get("label") : null);
                    // A MEDIA group whose label merely repeats the media id gets the literal title
                    // Media instead.
                    String title = groupType == media && Intrinsics.areEqual(label, media.getId()) ? "Media" : label;
                    String mainLabel = (String) (groupData != null ? groupData.get("main_label") : null);

                    customGroups.add(new TemplatePlaceholderGroup(groupType, key, order != null ? order.intValue() : 0,
                            title, mainLabel == null ? defaultSubtitle : mainLabel,
                            groupBySection(groupEntries, sectionOrder, sectionTitles, groups)));
                }
                // Copied to a mutable list so missing default groups can be appended below.
                result = CollectionsKt.toMutableList(customGroups);
            } else {
                result = new ArrayList<>();
            }

            // Add the default groups whose type is not covered by a custom group
            ArrayList<TemplatePlaceholderGroup> extraGroups = new ArrayList<>();
            // A default group is skipped if any existing group has its type, even when the ids
            // differ.
            for (Object item : defaultGroups()) {
                TemplatePlaceholderGroup defaultGroup = (TemplatePlaceholderGroup) item;
                boolean present = false;
                for (TemplatePlaceholderGroup group : result) {
                    if (group.type == defaultGroup.type) {
                        present = true;
                        break;
                    }
                }
                if (!present) {
                    // Default groups get no section order or precomputed titles, so their section
                    // titles come from the settings map or the hardcoded resources.
                    List<TemplatePlaceholder> defaultEntries = groupedEntries.get(defaultGroup.id);
                    if (defaultEntries != null) {
                        defaultGroup.entries = groupBySection(defaultEntries, MapsKt.emptyMap(), MapsKt.emptyMap(),
                                groups != null ? (Map) groups : MapsKt.emptyMap());
                    }
                    // Added even when no entries matched, keeping the empty list from the
                    // constructor.
                    extraGroups.add(defaultGroup);
                }
            }
            result.addAll(extraGroups);

            // Final order comes from these two selectors in turn, the second breaking ties of the
            // first.
            // Order is the primary key (a missing order of 0 ties with the text default group);
            // the type's declaration order breaks ties.
            Function1[] selectors = {TemplatePlaceholderGroupByOrder.INSTANCE,
                    TemplatePlaceholderGroupByType.INSTANCE};
            // Kotlin's sortedWith is stable, so groups that tie on both keys keep their insertion
            // order: custom groups first, in map iteration order, then defaults.
            return CollectionsKt.toList(CollectionsKt.sortedWith(result, ComparisonsKt.compareBy(selectors)));
        }

        /**
         * Builds new instances on each call, so formCustomGroups can reassign entries without
         * affecting other callers.
         */
        public static List defaultGroups() {
            TemplatePlaceholderGroup[] groups = new TemplatePlaceholderGroup[3];
            TemplatePlaceholdersGroupType text = TemplatePlaceholdersGroupType.TEXT;
            String textId = text.getId();
            // Throws if a default type has no id.
            Intrinsics.checkNotNull(textId);
            // Fixed orders 0, 1 and 2 place text, media and style in that sequence unless custom
            // orders interleave.
            groups[0] = new TemplatePlaceholderGroup(text, textId, 0, ThemeUtils.getString(R.string.text));
            TemplatePlaceholdersGroupType media = TemplatePlaceholdersGroupType.MEDIA;
            String mediaId = media.getId();
            Intrinsics.checkNotNull(mediaId);
            groups[1] = new TemplatePlaceholderGroup(media, mediaId, 1, ThemeUtils.getString(R.string.images));
            TemplatePlaceholdersGroupType style = TemplatePlaceholdersGroupType.STYLE;
            String styleId = style.getId();
            Intrinsics.checkNotNull(styleId);
            groups[2] = new TemplatePlaceholderGroup(style, styleId, 2, ThemeUtils.getString(R.string.style));
            return CollectionsKt.listOf(groups);
        }

        /**
         * Returns one flat list: each asset type's entries in name order, followed by that type's
         * header entry.
         */
        public static ArrayList groupBySection(List entries, Map sectionOrder, Map sectionTitles,
                Map groupsSettings) {
            // Sorting by name before bucketing leaves each section in name order, because
            // bucketing preserves iteration order.
            List<TemplatePlaceholder> sortedEntries = CollectionsKt.sortedWith(entries, new ByNameComparator<>());
            LinkedHashMap<TemplateAssetType, List<TemplatePlaceholder>> entriesByType = new LinkedHashMap<>();
            for (TemplatePlaceholder entry : sortedEntries) {
                TemplateAssetType assetType = entry.config.assetType;
                List<TemplatePlaceholder> typeList = entriesByType.get(assetType);
                if (typeList == null) {
                    typeList = new ArrayList<>();
                    entriesByType.put(assetType, typeList);
                }
                typeList.add(entry);
            }

            // Section order comes from the comparator built on sectionOrder; the result is a new
            // list, so entriesByType is left untouched.
            List<Map.Entry<TemplateAssetType, List<TemplatePlaceholder>>> sections =
                    CollectionsKt.sortedWith(entriesByType.entrySet(), new AssetTypeOrderComparator<>(sectionOrder));
            ArrayList<List<TemplatePlaceholder>> sectionLists =
                    new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sections, 10));
            for (Map.Entry<TemplateAssetType, List<TemplatePlaceholder>> section : sections) {
                TemplateAssetType assetType = section.getKey();
                List<TemplatePlaceholder> sectionEntries = section.getValue();
                // The title is looked up in sectionTitles, then in the settings map under the
                // asset type's id, then in a hardcoded string resource.
                String title = (String) sectionTitles.get(assetType);
                if (title == null) {
                    Object settings = groupsSettings.get(assetType.getId());
                    // Only HashMap values are consulted; a settings value of any other Map type is
                    // ignored.
                    HashMap groupSettings = settings instanceof HashMap ? (HashMap) settings : null;
                    if (groupSettings != null) {
                        String typeId = assetType.getId().toLowerCase(Locale.ROOT);
                        title = (String) groupSettings.get(typeId + "_label");
                    } else {
                        title = null;
                    }
                    if (title == null) {
                        Object subtitleRes = TemplateAssetType.getHardcodedSectionSubtitles().get(assetType);
                        // Every asset type that reaches this point must have a hardcoded subtitle
                        // resource, or checkNotNull throws.
                        Intrinsics.checkNotNull(subtitleRes);
                        title = ThemeUtils.getString(((Number) subtitleRes).intValue());
                    }
                }
                // Each section ends with a section header entry
                TemplatePlaceholderConfig config =
                        new TemplatePlaceholderConfig("section", TemplateAssetType.SECTION, title, 0);
                // Example: two TEXT entries a and b become a, b, then a SECTION header carrying
                // the TEXT title.
                sectionLists.add(CollectionsKt.plus(sectionEntries,
                        CollectionsKt.listOf(new TemplatePlaceholder(config))));
            }
            // Flattened into a new mutable ArrayList.
            return new ArrayList<>(CollectionsKt.flatten(sectionLists));
        }
    }
}
