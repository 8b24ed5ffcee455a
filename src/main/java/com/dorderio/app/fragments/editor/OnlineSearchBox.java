/*
 * Holds the behavior of a search box used on editor screens, written as static helpers that take
 * the box as a parameter and reach its views only through the interface's getters, each checked
 * for null before use. onCreateView wires the text field and buttons. onScreenChanged then adjusts
 * hint, keyboard, buttons and container visibility each time the screen changes. Submitting text
 * posts a cmdNewSearchString event tagged with the box's hashCode. onEventMainThread copies such
 * an event's text into a box only when the hashCodes differ.
 */
package com.dorderio.app.fragments.editor;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderio.app.Screen;
import com.dorderio.app.fragments.create.SearchOptions;
import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.EntitlementsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ViewsKt;
import kotlin.Unit;
import com.dorderio.core.view.ImageView;
import com.dorderio.core.view.TextInputEditText;

import app.util.ThemeUtils;
import app.util.FragmentScreen;


import app.listeners2.ViewClickListener;
import app.listeners2.ActionClickListener;


import app.editor.FocusLossHideKeyboardListener;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The search box logic behind {@link OnlineSearchBox}: its default members call these.
 */
interface OnlineSearchBoxJava {
    public static final class DefaultImpls {
        /**
         * Only cmdNewSearchString events from a different sender change the field; the number
         * check stops a box from re-setting the text it just posted.
         */
        public static void onEventMainThread(OnlineSearchBox onlineSearchBox, Event event) {
            Intrinsics.checkNotNullParameter(event, "event");
            if (Intrinsics.areEqual(event.getCommand(), "cmdNewSearchString") && event.getNumber() != onlineSearchBox.hashCode()) {
                TextView searchText = onlineSearchBox.getSearchText();
                if (searchText != null) {
                    searchText.setText(event.getText());
                }
            }
        }

        /**
         * Each getter is fetched and checked separately, so a missing view skips only its own
         * wiring.
         */
        public static void onCreateView(OnlineSearchBox onlineSearchBox) {
            View searchView = onlineSearchBox.getSearchText();
            if (searchView != null) {
                searchView.setOnFocusChangeListener(new FocusLossHideKeyboardListener());
            }
            TextInputEditText searchText = onlineSearchBox.getSearchText();
            if (searchText != null) {
                ImageView clearButton = onlineSearchBox.getBtnClear();
                // The clear button is fetched once here and captured by the watcher, so the
                // watcher keeps toggling that same view.
                ViewsKt.onTextChanged(searchText, (s, start, before, count) -> {
                    // The clear button shows only while there is text to clear.
                    if (clearButton != null)
                        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    return Unit.INSTANCE;
                });
            }
            TextInputEditText searchText2 = onlineSearchBox.getSearchText();
            if (searchText2 != null) {
                // The search is posted only on the keyboard's action key, not on each keystroke.
                HelpersKt.onImeAction(searchText2, () -> {
                    // The sender is this box's hashCode, so the box skips its own broadcast.
                    Event event = new Event("cmdNewSearchString", ViewsKt.textString(searchText2));
                    event.setNumber(onlineSearchBox.hashCode());
                    event.post(0L);
                    return Unit.INSTANCE;
                });
            }
            ImageView btnSearchOptions = onlineSearchBox.getBtnSearchOptions();
            if (btnSearchOptions != null) {
                btnSearchOptions.setOnClickListener(new ViewClickListener(2));
            }
            ImageView btnClear = onlineSearchBox.getBtnClear();
            if (btnClear != null) {
                btnClear.setOnClickListener(new ActionClickListener(onlineSearchBox, 15));
            }
        }

        /**
         * Runs on each screen switch; index and the screen go to getHintResId, and screenFragment
         * may be null.
         */
        public static void onScreenChanged(OnlineSearchBox onlineSearchBox, int index, FragmentScreen fragmentScreen, ScreenFragment screenFragment) {
            Intrinsics.checkNotNullParameter(fragmentScreen, "screen");
            // Hides the keyboard through the host activity when there is one, otherwise directly
            // from the text field.
            Activity activity = onlineSearchBox.getHostActivity();
            if (activity != null) {
                ThemeUtils.hideKeyboard(activity, onlineSearchBox.getSearchText());
            } else {
                TextInputEditText searchText = onlineSearchBox.getSearchText();
                if (searchText != null) {
                    ThemeUtils.INSTANCE.hideViewKeyboard(searchText);
                }
            }
            View searchView = onlineSearchBox.getSearchText();
            if (searchView != null) {
                searchView.clearFocus();
            }
            TextView hintView = onlineSearchBox.getSearchText();
            if (hintView != null) {
                hintView.setHint(onlineSearchBox.getHintResId(index, fragmentScreen));
            }
            ImageView btnSearchOptions = onlineSearchBox.getBtnSearchOptions();
            if (btnSearchOptions != null) {
                // With no fragment given, a new one is created from the screen only to test
                // whether it implements SearchOptions; the button is made INVISIBLE rather than
                // GONE, so it keeps its space.
                if (screenFragment == null) {
                    screenFragment = fragmentScreen.create();
                }
                btnSearchOptions.setVisibility(screenFragment instanceof SearchOptions ? View.VISIBLE : View.INVISIBLE);
            }
            ImageView btnClear = onlineSearchBox.getBtnClear();
            if (btnClear != null) {
                TextInputEditText searchText = onlineSearchBox.getSearchText();
                String text = searchText != null ? ViewsKt.textString(searchText) : null;
                boolean hasText = text != null && text.length() > 0;
                // Applies the same rule as the text watcher, shown only for non-empty text, so the
                // clear button matches whatever text the field holds now.
                btnClear.setVisibility(hasText ? View.VISIBLE : View.GONE);
            }
            View searchContainer = onlineSearchBox.getSearchContainer();
            if (searchContainer != null) {
                int visibility = View.VISIBLE;
                // The container stays visible for the two online pickers, for screens whose name
                // starts with DEVICE, and for BRAND_KIT screens unless isBrandKitSearchHidden() is
                // true; both prefix checks are case-sensitive. For example, a BRAND_KIT screen
                // with brand kit search hidden gets GONE.
                if (fragmentScreen != Screen.ONLINE_PHOTO_PICKER && fragmentScreen != Screen.ONLINE_ELEMENT_PICKER && !StringsKt.startsWith(fragmentScreen.getName(), "DEVICE", false) && (!StringsKt.startsWith(fragmentScreen.getName(), "BRAND_KIT", false) || EntitlementsKt.isBrandKitSearchHidden())) {
                    visibility = View.GONE;
                }
                searchContainer.setVisibility(visibility);
            }
        }

        /**
         * Checks in order: online photo picker, online element picker, then a DEVICE name prefix;
         * any other screen falls back to the platform's search_go string.
         */
        public static int defaultHintResId(FragmentScreen screen) {
            Intrinsics.checkNotNullParameter(screen, "screen");
            return screen == Screen.ONLINE_PHOTO_PICKER ? R.string.search_online_images : screen == Screen.ONLINE_ELEMENT_PICKER ? R.string.search_icons_and_vectors : StringsKt.startsWith(screen.getName(), "DEVICE", false) ? R.string.search_folders_and_titles : android.R.string.search_go;
        }
    }

    ImageView getBtnSearchOptions();

    TextInputEditText getSearchText();

    FragmentScreen getScreen();

    Activity getHostActivity();

    /**
     * Supplies the hint that onScreenChanged sets on the text field.
     */
    int getHintResId(int index, FragmentScreen screen);

    void onEventMainThread(Event event);

    RelativeLayout getSearchContainer();

    ImageView getBtnClear();
}
