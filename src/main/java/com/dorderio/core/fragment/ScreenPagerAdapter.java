/*
 * Feeds a ViewPager with ScreenFragment pages built from the weakly held Pager's page list and
 * kept in a list indexed by position. instantiateItem and destroyItem only queue adds and removes
 * on one shared FragmentTransaction, and finishUpdate commits it. Each page is also written into
 * the pager's page-fragment SparseArray, which getItemPosition reads back. saveState and
 * restoreState store added fragments through the FragmentManager under keys made of f plus the
 * position.
 */
package com.dorderio.core.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.dorderio.core.base.Pager;
import com.dorderio.core.util.HelpersKt;

import com.dorderio.app.utilities.UtilsKt;

import com.dorderio.core.util.Logger2;

import app.util.FragmentScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenPagerAdapter extends PagerAdapter {
    /**
     * Pending transaction shared by add and remove calls; it is created lazily and reset to null
     * only after a successful commit.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * Page that setPrimaryItem last gave menu visibility and the user-visible hint.
     */
    public Fragment currentPrimaryFragment = null;
    public final FragmentManager fragmentManager;
    /**
     * Slot i holds the fragment for position i or null; the list is padded with nulls as higher
     * positions are filled.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public final WeakReference<Pager> pagerRef;

    public ScreenPagerAdapter(Pager pager) {
        Intrinsics.checkNotNullParameter(pager, "pager");
        Fragment pagerFragment = pager.getFragment();
        FragmentManager fragmentManager = null;
        // Pages use the pager fragment's child manager when there is a pager fragment, otherwise
        // the toolbar activity's support manager; with neither, the manager stays null.
        if (pagerFragment == null || (fragmentManager = pagerFragment.getChildFragmentManager()) == null) {
            FragmentActivity ownerActivity = pager.getToolbarActivity();
            if (ownerActivity != null) {
                fragmentManager = ownerActivity.getSupportFragmentManager();
            }
        }
        this.fragmentManager = fragmentManager;
        // Held weakly; once the pager is collected, the count, title and position lookups return
        // 0, null or POSITION_NONE.
        this.pagerRef = new WeakReference<>(pager);
    }

    public final Pager getPager() {
        return this.pagerRef.get();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        Pager pager = getPager();
        if (pager != null) {
            return pager.getCount();
        }
        return 0;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getItemPosition(@NonNull Object obj) {
        SparseArray<ScreenFragment> fragments = null;
        Intrinsics.checkNotNullParameter(obj, "object");
        Pager pager = getPager();
        // Example: with page fragments {0: A, 2: B}, B is at array index 1, and keyAt(1) gives its
        // position 2.
        int iIndexOfValue = (pager == null || (fragments = pager.getPageFragments()) == null) ? -1 : fragments.indexOfValue((ScreenFragment) obj);
        if (iIndexOfValue < 0) {
            // POSITION_NONE makes ViewPager drop a fragment the pager no longer lists.
            return PagerAdapter.POSITION_NONE;
        }
        return fragments.keyAt(iIndexOfValue);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final CharSequence getPageTitle(int i) {
        List<String> tabDescriptions;
        Pager pager = getPager();
        if (pager == null || (tabDescriptions = pager.getTabDescriptions()) == null) {
            return null;
        }
        return tabDescriptions.get(i);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final boolean isViewFromObject(View view, Object obj) {
        return ((Fragment) obj).getView() == view;
    }

    /**
     * Only queues the removal; i must already be a slot in fragments, since set does not grow the
     * list.
     */
    public final void removeItem(int i, @NonNull Object obj) {
        Fragment fragment = (Fragment) obj;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Logger2.v("Removing item #" + i + ": f=" + obj + " v=" + fragment.getView());
        this.fragments.set(i, null);
        this.currentTransaction.remove(fragment);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        SparseArray<ScreenFragment> fragments;
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        Intrinsics.checkNotNullParameter(obj, "item");
        Pager pager = getPager();
        if (pager != null && (fragments = pager.getPageFragments()) != null) {
            fragments.remove(i);
        }
        try {
            removeItem(i, obj);
        } catch (Throwable th) {
            // An IllegalStateException from queuing the removal is logged and ignored; anything
            // else is rethrown.
            if (!(th instanceof IllegalStateException)) {
                throw th;
            }
            Logger2.logThrowable(th, 6);
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void finishUpdate(ViewGroup viewGroup) {
        FragmentTransaction fragmentTransaction = this.currentTransaction;
        if (fragmentTransaction != null) {
            try {
                // Commits synchronously, even after state has been saved. On failure the error is
                // logged and the transaction is kept, so later calls add to it and the next
                // finishUpdate commits it again.
                fragmentTransaction.commitNowAllowingStateLoss();
                this.currentTransaction = null;
            } catch (Throwable th) {
                Logger2.logError(th);
            }
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        // A fragment already in its slot, such as one restored by restoreState, is reused without
        // a new add.
        Fragment fragment = this.fragments.size() > i ? this.fragments.get(i) : null;
        if (fragment == null) {
            if (this.currentTransaction == null) {
                this.currentTransaction = this.fragmentManager.beginTransaction();
            }
            Pager pager = getPager();
            if (pager == null) {
                fragment = null;
            } else {
                FragmentScreen fragmentScreen = pager.getPages().get(i);
                ScreenFragment screenFragment = fragmentScreen.create();
                pager.addPageFragment(i, fragmentScreen, screenFragment);
                // Each new page gets its position, a window-insets request and, when the tab
                // description is non-empty, a page title in its arguments.
                UtilsKt.arguments(screenFragment).putInt("page", i);
                UtilsKt.arguments(screenFragment).putBoolean("request_windows_insets", true);
                Pager pager2 = getPager();
                List<String> tabDescriptions;
                String str = (pager2 == null || (tabDescriptions = pager2.getTabDescriptions()) == null) ? null : tabDescriptions.get(i);
                if (str != null && (str = HelpersKt.nullIfEmpty(str)) != null) {
                    UtilsKt.arguments(screenFragment).putString("page_title", str);
                }
                pager.getPageFragments().put(i, screenFragment);
                fragment = screenFragment;
            }
            Logger2.v("Adding item #" + i + ": f=" + fragment);
            // Pads with nulls up to the position; for example, size 1 and i = 3 adds three nulls
            // so set(3) is valid.
            while (this.fragments.size() <= i) {
                this.fragments.add(null);
            }
            // New pages start hidden from the menu and the user; setPrimaryItem turns both on for
            // the selected page.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            this.fragments.set(i, fragment);
            this.currentTransaction.add(viewGroup.getId(), fragment);
        }
        // Reused fragments are registered again, so the pager's registry is refilled after a
        // restore or after destroyItem removed the entry.
        if (fragment instanceof ScreenFragment) {
            Pager pager3 = getPager();
            if (pager3 != null) {
                pager3.getPageFragments().put(i, (ScreenFragment) fragment);
            }
        }
        return fragment;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            bundle.setClassLoader(classLoader);
            // Slots are rebuilt only from keys starting with f; key f3 fills slot 3 after padding,
            // and a key whose fragment cannot be found is logged and skipped.
            this.fragments.clear();
            for (String str : bundle.keySet()) {
                if (str.startsWith("f")) {
                    int i = Integer.parseInt(str.substring(1));
                    Fragment fragment = this.fragmentManager.getFragment(bundle, str);
                    if (fragment != null) {
                        while (this.fragments.size() <= i) {
                            this.fragments.add(null);
                        }
                        fragment.setMenuVisibility(false);
                        this.fragments.set(i, fragment);
                    } else {
                        Logger2.w("Bad fragment at key " + str);
                    }
                }
            }
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final Parcelable saveState() {
        // Returns null when no fragment is added; the keys written here are the ones restoreState
        // parses back.
        Bundle bundle = null;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String key = "f" + i;
                this.fragmentManager.putFragment(bundle, key, fragment);
            }
        }
        return bundle;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        // Flags change only when the primary page changes: the old page loses menu visibility and
        // the user hint, and the new one gains both.
        if (fragment != this.currentPrimaryFragment) {
            Fragment fragment2 = this.currentPrimaryFragment;
            if (fragment2 != null) {
                fragment2.setMenuVisibility(false);
                this.currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryFragment = fragment;
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final void startUpdate(ViewGroup viewGroup) {
        // A container without an id (-1) is rejected because instantiateItem adds pages to it by
        // id.
        if (viewGroup.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
