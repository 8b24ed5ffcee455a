/*
 * Defines the navigation drawer entries. Each entry carries a title string, a root flag, an
 * upgrade-carousel flag, a scroll-container flag and an optional test key. An entry finds its
 * screen by matching its constant name against Config.screens, except for the three project-list
 * entries, which return Screen.USER_PROJECTS directly. The constant name also yields the menu item
 * id, looked up as an "id" resource at runtime. The ordinal is the index carried by intents, so
 * renaming or reordering constants changes both lookups.
 */
package com.dorderio.app;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.StringRes;

import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.test.TestKey;
import com.dorderio.app.utilities.test.mainNavigationHeader;
import com.dorderio.certificates.R;
import com.dorderio.core.base.Config;
import com.dorderio.core.util.HelpersKt;
import com.google.android.material.navigation.NavigationView;

import java.util.NoSuchElementException;
import java.util.Objects;

import common.MenuOption;
import util.NavItem;
import app.util.FragmentScreen;
import app.util.ThemeUtils;

public enum DrawerItem implements NavItem {
    PDFS(R.string.my_pdfs, true, true) {
        // Overriding getScreen skips the name search in Config.screens, so this entry resolves
        // without a configured screen of its own name.
        private final Screen screen = Screen.USER_PROJECTS;

        @Override
        public FragmentScreen getScreen() {
            return screen;
        }
    },
    IMPORT_PDF(R.string.plus_pdf, true),
    CONVERT(R.string.convert, true),
    VIDEOS(R.string.my_videos, true, true) {
        private final Screen screen = Screen.USER_PROJECTS;

        @Override
        public FragmentScreen getScreen() {
            return screen;
        }
    },
    /**
     * The carousel flag is read once, when the enum class initializes, and the three-argument
     * constructor also uses it as the scroll-container flag.
     */
    PROJECTS(R.string.my_projects, true, UsageKt.showProjectsUpgradeCarousel()) {
        private final Screen screen = Screen.USER_PROJECTS;

        @Override
        public FragmentScreen getScreen() {
            return screen;
        }
    },
    CREATE(R.string.templates, true),
    IMAGES(R.string.images, true),
    SCHEDULE(R.string.my_posts, true),
    BRAND_ASSETS(R.string.my_assets, true) {
        @Override
        public int getTitleId() {
            // The title is chosen on every call, so it follows the current result of
            // useShortAssetsTitle rather than a value fixed at initialization.
            return UsageKt.useShortAssetsTitle() ? R.string.assets : super.getTitleId();
        }
    },
    QUICK_BOOKS(R.string.quick_books, true),
    MORE(R.string.more, true),
    /**
     * These entries pass false for the root, carousel and scroll-container flags and supply a test
     * key; entries built with fewer arguments get a null test key.
     */
    SETTINGS(R.string.settings, false, false, false, mainNavigationHeader.button.settings.INSTANCE),
    TEAM(R.string.team, false, false, false, mainNavigationHeader.button.team.INSTANCE),
    REPORT_ISSUE(R.string.report_an_issue, false, false, false, mainNavigationHeader.button.reportIssue.INSTANCE),
    REQUEST_FEATURE(R.string.request_a_feature, false, false, false, mainNavigationHeader.button.requestFeature.INSTANCE),
    RATE(R.string.rate_s, false, false, false, mainNavigationHeader.button.rateApp.INSTANCE),
    HELP_CENTER(R.string.help_center, false, false, false, mainNavigationHeader.button.helpCenter.INSTANCE),
    TERMS(R.string.terms_of_service, false, false, false, mainNavigationHeader.button.terms.INSTANCE),
    PRIVACY(R.string.privacy_policy, false, false, false, mainNavigationHeader.button.privacy.INSTANCE);

    @StringRes
    private final int titleId;
    private final boolean isRoot;
    private final boolean showUpgradeCarousel;
    private final TestKey testKey;
    private final boolean showScrollContainer;

    DrawerItem(@StringRes int titleId, boolean isRoot, boolean showUpgradeCarousel, boolean showScrollContainer, TestKey testKey) {
        this.titleId = titleId;
        this.isRoot = isRoot;
        this.showUpgradeCarousel = showUpgradeCarousel;
        this.showScrollContainer = showScrollContainer;
        this.testKey = testKey;
    }

    DrawerItem(@StringRes int titleId, boolean isRoot, boolean showUpgradeCarousel, boolean showScrollContainer) {
        this(titleId, isRoot, showUpgradeCarousel, showScrollContainer, null);
    }

    DrawerItem(@StringRes int titleId, boolean isRoot, boolean showUpgradeCarousel) {
        // The scroll-container flag copies the carousel flag, so PDFS, VIDEOS and PROJECTS show
        // both or neither.
        this(titleId, isRoot, showUpgradeCarousel, showUpgradeCarousel);
    }

    DrawerItem(@StringRes int titleId, boolean isRoot) {
        this(titleId, isRoot, false);
    }

    @Override
    public String getKey() {
        return MenuOption.DefaultImpls.getKey(this);
    }

    @Override
    public int getIndex() {
        // Inserting or reordering constants shifts this value, and with it the index that
        // getIntent stores.
        return ordinal();
    }

    public final boolean getShowScrollContainer() {
        return showScrollContainer;
    }

    public final boolean getShowUpgradeCarousel() {
        return showUpgradeCarousel;
    }

    /** The project lists (my projects, PDFs, videos) mix promo ads into their rows. */
    public final boolean getShowsAds() {
        // For entries without a getScreen override, this runs the Config.screens search below,
        // including its exceptions.
        return getScreen() == Screen.USER_PROJECTS;
    }

    @Override
    public FragmentScreen getScreen() {
        // Exactly one configured screen must carry this item's name
        FragmentScreen match = null;
        boolean found = false;
        // The loop scans the whole array instead of stopping at the first match, so duplicates are
        // caught. For example, two screens named CONVERT raise IllegalArgumentException, and no
        // such screen raises NoSuchElementException.
        for (FragmentScreen screen : Config.screens) {
            if (Objects.equals(screen.getName(), this.getName())) {
                if (found) {
                    throw new IllegalArgumentException("Array contains more than one matching element.");
                }
                match = screen;
                found = true;
            }
        }
        if (!found) {
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
        return match;
    }

    @Override
    public Intent getIntent() {
        // No action or component is set; the intent carries only the ordinal under
        // "extra_drawer_item".
        return new Intent().putExtra("extra_drawer_item", getIndex());
    }

    /** The intent that opens this item, as callers name it. */
    public Intent getAsIntent() {
        return getIntent();
    }

    @Override
    @StringRes
    public int getTitleId() {
        return this.titleId;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public MenuItem getMenuItem(NavigationView drawer) {
        // Menu.findItem returns null when the resolved id is not in the drawer's menu.
        return drawer.getMenu().findItem(getMenuItemId());
    }

    @Override
    public int getMenuItemId() {
        // The constant name is converted with toResourceName and then resolved as an "id"
        // resource, so the menu item has to exist under that converted name.
        String name = this.getName();
        String resourceName = HelpersKt.toResourceName(name);
        return ThemeUtils.getResourceId(resourceName, "id");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
    @Override
    public boolean isRoot()
    {
        return isRoot;
    }

    public final TestKey getTestKey() {
        return testKey;
    }
}
