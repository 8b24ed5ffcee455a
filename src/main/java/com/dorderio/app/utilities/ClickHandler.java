/*
 * One click listener whose integer kind selects the action and whose target is cast to the type
 * that action expects. Kind 0 hides the clicked view and unlocks a crop view's aspect ratio. Kind
 * 1 logs a share export, starts an export screen with the chosen PDF options and pages, then
 * dismisses the dialog. Kind 3 opens an upgrade screen or an ad link. Every other kind toggles a
 * compound button. A target of the wrong type for its kind fails with ClassCastException.
 */
package com.dorderio.app.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import app.billing2.AnalyticsLogger;
import app.billing2.ExportRawPdfFragment;

import com.dorderio.app.activity.main.ExportActivity;
import com.dorderio.app.model.ExportFlow;
import com.dorderio.app.model.Project;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.view.Switch;
import com.dorderio.core.view.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.model.PromoApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import app.resources.ViewIds;

import app.search.AppUtils;

import com.dorderio.core.util.FragmentArgs;
import kotlin.jvm.internal.Intrinsics;

public final class ClickHandler implements View.OnClickListener {
  /**
   * Chooses the branch in onClick; target is cast according to it.
   */
  public final int kind;
  public final Object target;

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0:
      {
        CropImageActivity crop = (CropImageActivity) this.target;
        view.setVisibility(View.GONE);
        ((CropImageView) crop.findViewById(ViewIds.cropImageView)).setFixedAspectRatio(false);
        return;
      }
      case 1:
      {
        ExportRawPdfFragment export = (ExportRawPdfFragment) this.target;
        ExportFlow flow = ExportFlow.SHARE;
        // Logged before the activity check, so the export is recorded even when the fragment has
        // no activity.
        flow.logExport(export.getEventSource());
        ComponentActivity activity = export.getActivity();
        if (activity != null) {
          Project project = export.getProject();
          View root = export.requireView();
          boolean removePassword = ((Switch) root.findViewById(ViewIds.sRemovePassword)).isChecked();
          boolean setPassword = ((Switch) root.findViewById(ViewIds.sSetPassword)).isChecked();
          // Example: with remove-password on, argNewPassword is null but argSetPassword is true;
          // with only set-password on, the typed password is sent.
          Pair[] extras = new Pair[]{
              TuplesKt.to("argExportFlow", Integer.valueOf(flow.ordinal())),
              TuplesKt.to("argProject", HelpersKt.toJsonString(project)),
              TuplesKt.to("text", export.getEventSource()),
              TuplesKt.to("argNewPassword", (removePassword || !setPassword) ? null : String.valueOf(((TextInputEditText) root.findViewById(ViewIds.etPassword)).getText())),
              TuplesKt.to("argSetPassword", Boolean.valueOf(removePassword || setPassword)),
              TuplesKt.to("argFlattenAnnotations", Boolean.valueOf(((Switch) root.findViewById(ViewIds.sFlattenAnnotations)).isChecked())),
              TuplesKt.to("argFlattenRedactions", Boolean.valueOf(((Switch) root.findViewById(ViewIds.sApplyRedactions)).isChecked())),
              TuplesKt.to("argFlattenForms", Boolean.valueOf(((Switch) root.findViewById(ViewIds.sSubmitForms)).isChecked()))};
          FragmentActivity fragmentActivity = export.getActivity();
          // Copies all eight pairs, since the length matches the array.
          Intent intent = fragmentActivity != null ? FragmentArgs.intentFor(fragmentActivity, ExportActivity.class, Arrays.copyOf(extras, 8)) : null;
          if (intent == null) {
            return;
          }
          List<Integer> pages = export.getPages();
          // Pages are copied into a new ArrayList because putIntegerArrayListExtra takes an
          // ArrayList.
          Intent pagesIntent = intent.putIntegerArrayListExtra("item", new ArrayList<>(pages));
          if (pagesIntent == null) {
            return;
          }
          // Request code 9001 lets the host activity recognise this result.
          activity.startActivityForResult(pagesIntent, 9001);
        }
        // Reached when there is no activity or after the export screen starts; the early returns
        // above skip dismissal.
        export.dismiss();
        return;
      }
      case 3:
      {
        OurAdList.AdViewHolder holder = (OurAdList.AdViewHolder) this.target;
        PromoApp ad = holder.getAd();
        if (ad != null) {
          String link = ad.getLink();
          // The upgrade id sends the user to the upgrade screen and ignores the link.
          if (Intrinsics.areEqual(ad.getId(), "upgrade")) {
            Recycler recycler = holder.getRecycler();
            UtilsKt.showUpgradeScreen(recycler != null ? recycler.getHostActivity() : null, "Try for free via ad", false, false);
          } else if (link != null) {
            AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
            Pair[] params = new Pair[2];
            String id = ad.getId();
            // The analytics id falls back to the package name; checkNotNull throws if both are
            // null.
            if (id == null) {
              id = ad.getPackageName();
              Intrinsics.checkNotNull(id);
            }
            params[0] = TuplesKt.to("id", id);
            params[1] = TuplesKt.to("url", link);
            AnalyticsLogger.logEvent(logger, "App ad click", MapsKt.mapOf(params), 12);
            Recycler recycler = holder.getRecycler();
            if (recycler != null) {
              Activity hostActivity = recycler.getHostActivity();
              // Nothing opens when the holder has no recycler or host activity, though the click
              // is already logged.
              if (hostActivity != null) {
                Uri uri = AppUtils.parseUri(link);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // The link opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hostActivity.startActivity(intent);
              }
            }
          }
        }
        return;
      }
      // Covers kind 2 and any other unlisted value.
      default:
      {
        CompoundButton cbPrivacy = (CompoundButton) this.target;
        cbPrivacy.setChecked(!cbPrivacy.isChecked());
        return;
      }
    }
  }

  /**
   * The target comes first and the kind second, the reverse of the field order.
   */
  public ClickHandler(Object obj, int i) {
    this.kind = i;
    this.target = obj;
  }
}
