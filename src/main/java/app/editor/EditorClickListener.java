/*
 * Routes clicks from the editor's search-and-replace controls to a SimpleEditor, choosing the
 * action by the mode fixed at construction. Mode 0 collects every element whose text contains the
 * query, ignoring case, stores them as search results and posts a selection event. Mode 1 asks for
 * the layer list and mode 2 steps the search backwards. Any other mode replaces the query in all
 * matching elements, then moves the search on. The query, the element list and the search
 * direction are all read from the editor.
 */
package app.editor;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.fragments.editor.SimpleEditor;
import com.dorderio.app.model.EditorElement;
import com.dorderio.app.model.ElementType;
import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.TextInputEditText;

import java.util.ArrayList;

import app.resources.ViewIds;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.text.StringsKt;

public final class EditorClickListener implements View.OnClickListener {
    /**
     * Selects the action in onClick: 0, 1 and 2 are specific actions, and every other value falls
     * through to replace.
     */
    public final int mode;
    public final SimpleEditor editor;

    public EditorClickListener(SimpleEditor simpleEditor, int mode) {
        this.mode = mode;
        this.editor = simpleEditor;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                SimpleEditor simpleEditor = editor;
                final int i = SimpleEditor.defaultIndex;
                Intrinsics.checkNotNullParameter(simpleEditor, "this$0");
                // The click stops here unless the query is non-empty and searchIndex is 0 or more.
                if (!(simpleEditor.query.length() > 0) || simpleEditor.searchIndex <= -1) {
                    return;
                }
                Iterable elements = simpleEditor.elements;
                if (elements != null) {
                    ArrayList<EditorElement> matches = new ArrayList<>();
                    for (Object obj : elements) {
                        String src = ((EditorElement) obj).getText();
                        // Matching ignores case and skips elements without text, so the query "ab"
                        // matches "xABy" but never a null-text element.
                        if (src != null && StringsKt.contains(src, simpleEditor.query, true)) {
                            matches.add((EditorElement) obj);
                        }
                    }
                    simpleEditor.setSearchResults(matches);
                    // The event carries the searchResults and elementsById read back from the
                    // editor after setSearchResults has stored the matches.
                    new Event("cmdSelectElements", null, simpleEditor.hashCode(), null, simpleEditor.searchResults, simpleEditor.elementsById, null, null, null, Boolean.TRUE, null, 1482).post(0L);
                    return;
                }
                return;
            case 1:
                SimpleEditor simpleEditor2 = editor;
                final int i2 = SimpleEditor.defaultIndex;
                Intrinsics.checkNotNullParameter(simpleEditor2, "this$0");
                simpleEditor2.requestLayers(true);
                return;
            case 2:
                final int i3 = SimpleEditor.defaultIndex;
                SimpleEditor simpleEditor3 = editor;
                Intrinsics.checkNotNullParameter(simpleEditor3, "this$0");
                // Steps the search backwards using the method's default arguments.
                SimpleEditor.searchPrevious$default(simpleEditor3, false, 3);
                return;
            default:
                SimpleEditor simpleEditor4 = editor;
                final int i4 = SimpleEditor.defaultIndex;
                Intrinsics.checkNotNullParameter(simpleEditor4, "this$0");
                // Replacing needs both a non-empty query and a loaded element list, otherwise the
                // click does nothing.
                if ((simpleEditor4.query.length() > 0) && simpleEditor4.elements != null) {
                    int etReplaceId = ViewIds.etReplace;
                    TextInputEditText etReplace = (TextInputEditText) simpleEditor4.findCachedView(etReplaceId);
                    // The replacement is the trimmed field text, so input of only spaces counts as
                    // empty and leads to the keyboard branch below.
                    String replacement = etReplace != null ? HelpersKt.trimmedText(etReplace) : null;
                    if (replacement != null && replacement.length() > 0) {
                        Iterable allElements = simpleEditor4.elements;
                        Intrinsics.checkNotNull(allElements);
                        // Matches are first collected with the same case-insensitive test as the
                        // search and are then rewritten in a second loop.
                        ArrayList<EditorElement> matches = new ArrayList<>();
                        for (Object obj : allElements) {
                            String src = ((EditorElement) obj).getText();
                            if (src != null && StringsKt.contains(src, simpleEditor4.query, true)) {
                                matches.add((EditorElement) obj);
                            }
                        }
                        for (EditorElement element : matches) {
                            String text = element.getText();
                            // Every occurrence is replaced ignoring case, so with query "cat" and
                            // replacement "dog", "Cat and cat" becomes "dog and dog".
                            String res = text != null ? StringsKt.replace(text, simpleEditor4.query, replacement, true) : null;
                            // An email-only text element keeps its old text when the result is not
                            // a valid email, and one toast is shown for each such element; all
                            // other matches are updated.
                            if (element.getType() == ElementType.text && element.isEmailOnly() && (res == null || !UtilsKt.isValidEmail(res))) {
                                ToasterKt.showFragmentToastRes(simpleEditor4, R.string.please_enter_a_valid_email_address);
                            } else {
                                element.setText(res);
                                String caption = element.getText();
                                // The text is read back after setText and posted together with the
                                // element.
                                new Event("cmdTextChanged", caption, 0, null, element, null, null, null, null, null, null, 2028).post(0L);
                            }
                        }
                        // After replacing, the search continues in the editor's current direction:
                        // backwards when searchFromEnd is set, forwards otherwise.
                        if (simpleEditor4.searchFromEnd) {
                            SimpleEditor.searchPrevious$default(simpleEditor4, true, 1);
                        } else {
                            SimpleEditor.searchNext$default(simpleEditor4, null, true, 1);
                        }
                    } else {
                        // With an empty replacement, the keyboard is shown for the replace field
                        // instead, but only if the fragment still has an activity.
                        FragmentActivity activity = simpleEditor4.getActivity();
                        if (activity != null) {
                            TextInputEditText textInputEditText = (TextInputEditText) simpleEditor4.findCachedView(etReplaceId);
                            Intrinsics.checkNotNullExpressionValue(textInputEditText, "etReplace");
                            UtilsKt.showKeyboard(activity, textInputEditText);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }

    }
}
