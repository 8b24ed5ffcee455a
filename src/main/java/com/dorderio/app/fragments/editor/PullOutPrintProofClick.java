/*
 * Handles clicks on the print proof panel, choosing the behavior by the action code given at
 * construction. Code 0 lets the user review the proof; any other value tries to proceed to
 * ordering. Reviewing opens a local file when item is set, or otherwise shows the proof URL in
 * ViewerActivity and marks the proof reviewed. Proceeding checks the reviewed flag and two
 * checkboxes and pulses each unmet control. Only when all pass does it copy the URL into the order
 * and start OrderPrintDeliveryActivity for a result.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.activity.main.OrderPrintDeliveryActivity;
import com.dorderio.app.activity.main.ViewerActivity;
import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.base.UiKt;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.Button;
import com.dorderio.core.view.CheckBox;

import app.util.ThemeUtils;


import app.resources.ViewIds;

import java.io.File;

import kotlin.Pair;

import app.model.PrintOrder;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

public final class PullOutPrintProofClick implements View.OnClickListener {
    public final int action;
    public final PullOutPrintProof proof;

    public PullOutPrintProofClick(int action, PullOutPrintProof proof) {
        this.action = action;
        this.proof = proof;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Set by each failed check below; the checks all run, so every missing step is pulsed at
        // once.
        boolean incomplete = false;
        switch (this.action) {
            case 0:
                PullOutPrintProof pullOutPrintProof = this.proof;
                Intrinsics.checkNotNullParameter(pullOutPrintProof, "this$0");
                // A local file path takes priority over the URL.
                if (pullOutPrintProof.item != null) {
                    // The cached screen height is read before the file opens and handed, with the
                    // proof, to a task run 1000 ms later.
                    int cachedHeight = ThemeUtils.screenHeightCache;
                    FragmentActivity activity = pullOutPrintProof.getActivity();
                    if (activity != null) {
                        String item = pullOutPrintProof.item;
                        Intrinsics.checkNotNull(item);
                        UtilsKt.openFile(activity, new File(item), false, 6);
                    }
                    UiKt.runDelayed(1000L, new PullOutPrintProof$updateUi$2$1(cachedHeight, pullOutPrintProof));
                    return;
                } else if (pullOutPrintProof.urlString == null || !pullOutPrintProof.needsProcessing()) {
                    return;
                } else {
                    String urlString = pullOutPrintProof.urlString;
                    Intrinsics.checkNotNull(urlString);
                    // The viewer gets the project built from the URL as JSON, with import hidden
                    // and print-order mode on.
                    Pair[] extras = new Pair[]{new Pair<>("argProject", HelpersKt.toJson(Project.Companion.fromUrl(urlString))), new Pair<>("argHideImport", Boolean.TRUE), new Pair<>("argPrintOrder", Boolean.TRUE)};
                    FragmentActivity activity = pullOutPrintProof.getActivity();
                    pullOutPrintProof.startActivity(activity != null ? AnkoInternals.createIntent(activity, ViewerActivity.class, extras) : null);
                    // Only this branch sets reviewed in this method, and the proceed action checks
                    // that flag.
                    pullOutPrintProof.reviewed = true;
                    return;
                }
            default:
                PullOutPrintProof printProof = this.proof;
                Intrinsics.checkNotNullParameter(printProof, "this$0");
                // An unreviewed proof pulses the action button to point at the review step.
                if (!printProof.reviewed) {
                    Button button = (Button) printProof.findCachedView(ViewIds.bAction);
                    if (button != null) {
                        PullOutPrintProof.pulseButton(button, printProof);
                    }
                    incomplete = true;
                }
                int satisfiedId = ViewIds.cbSatisfied;
                CheckBox satisfiedCheckBox = (CheckBox) printProof.findCachedView(satisfiedId);
                // A missing checkbox counts as unchecked, so its absence also blocks proceeding.
                if (!(satisfiedCheckBox != null && satisfiedCheckBox.isChecked())) {
                    CheckBox satisfiedToPulse = (CheckBox) printProof.findCachedView(satisfiedId);
                    if (satisfiedToPulse != null) {
                        PullOutPrintProof.pulseButton(satisfiedToPulse, printProof);
                    }
                    incomplete = true;
                }
                int termsId = ViewIds.cbTerms;
                CheckBox termsCheckBox = (CheckBox) printProof.findCachedView(termsId);
                // Of the three checks, only the terms check also shows a toast.
                if (!(termsCheckBox != null && termsCheckBox.isChecked())) {
                    ToasterKt.toast(printProof, R.string.terms_must_be_accepted_to_proceed);
                    CheckBox termsToPulse = (CheckBox) printProof.findCachedView(termsId);
                    if (termsToPulse != null) {
                        PullOutPrintProof.pulseButton(termsToPulse, printProof);
                    }
                    incomplete = true;
                }
                // All checks must pass and the URL must be non-null; with a null URL the click
                // ends silently after the checks.
                if (!incomplete && printProof.urlString != null) {
                    String urlString = printProof.urlString;
                    PrintOrder printOrder = printProof.order;
                    // order must be set here; if it is null, the uninitialized-property exception
                    // is thrown.
                    if (printOrder != null) {
                        printOrder.setFileUrl(urlString);
                        PrintOrder updatedOrder = printProof.order;
                        if (updatedOrder == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("order");
                            throw null;
                        }
                        Pair[] extras = new Pair[]{new Pair<>("argPrintOrder", HelpersKt.toJson(updatedOrder)), new Pair<>("argUrlString", urlString)};
                        FragmentActivity activity = printProof.getActivity();
                        // The result returns to the fragment under request code 9002.
                        printProof.startActivityForResult(activity != null ? AnkoInternals.createIntent(activity, OrderPrintDeliveryActivity.class, extras) : null, 9002);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("order");
                    throw null;
                }
                return;
        }
    }
}
