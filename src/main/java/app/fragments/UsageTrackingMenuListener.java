/*
 * One class carries two unrelated callbacks, chosen by which constructor is used. The
 * five-argument menu form stores a placeholders fragment, asset, view holder, view group and key
 * for onMenuItemClick. The other form stores a user id, event name and three maps for a usage
 * event sent from onComplete. The four Object fields change meaning with the constructor, and each
 * handler casts them to its own form's types. In onComplete a wrong cast is caught and logged; in
 * onMenuItemClick it is thrown.
 */
package app.fragments;

import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.dorderio.app.fragments.library.BrandKitElements;
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

import app.model.BrandKitAsset;
import com.dorderio.core.util.Logger2;
import kotlin.jvm.internal.Intrinsics;

/* Shared by the placeholder item menu and the usage event completion callback */
public final class UsageTrackingMenuListener implements PopupMenu.OnMenuItemClickListener, OnCompleteListener {
    /**
     * The fragment in the menu form; the event name in the usage form.
     */
    public final Object first;

    /**
     * The asset in the menu form; the event attributes map in the usage form.
     */
    public final Object second;

    /**
     * The placeholders view holder in the menu form; the metrics map in the usage form.
     */
    public final Object third;

    /**
     * The view group in the menu form; the endpoint attributes map in the usage form.
     */
    public final Object fourth;

    /**
     * The edit key in the menu form; the user id captured when the event was queued in the usage
     * form.
     */
    public final String text;

    public UsageTrackingMenuListener(BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders, BrandKitAsset brandKitAsset, BrandKitElementsWithPlaceholders.PlaceholdersViewHolder placeholdersViewHolder, ViewGroup viewGroup, String text) {
        this.first = brandKitElementsWithPlaceholders;
        this.second = brandKitAsset;
        this.third = placeholdersViewHolder;
        this.fourth = viewGroup;
        this.text = text;
    }

    public UsageTrackingMenuListener(String userId, String event, Map attributes, Map metrics, Map endpointAttributes) {
        this.text = userId;
        this.first = event;
        this.second = attributes;
        this.third = metrics;
        this.fourth = endpointAttributes;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        String userId = this.text;
        String event = (String) this.first;
        Map attributes = (Map) this.second;
        Map metrics = (Map) this.third;
        Map endpointAttributes = (Map) this.fourth;
        try {
            // The task result is saved as the instance id before the user check, so it is stored
            // even when the event itself is dropped.
            UsageKt.saveInstanceId((String) task.getResult());
            // Only track if the same user is still signed in
            if (Intrinsics.areEqual(userId, UsageKt.getUserId())) {
                UsageKt.trackEvent(event, attributes, metrics, endpointAttributes);
            }
        } catch (Throwable th) {
            // Any failure, including from task.getResult(), is passed to Logger2.log rather than
            // thrown.
            Logger2.log(th, 5);
        }
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem it) {
        BrandKitElements brandKitElementsWithPlaceholders = (BrandKitElementsWithPlaceholders) this.first;
        BrandKitAsset brandKitAsset = (BrandKitAsset) this.second;
        BrandKitElementsWithPlaceholders.PlaceholdersViewHolder placeholdersViewHolder = (BrandKitElementsWithPlaceholders.PlaceholdersViewHolder) this.third;
        ViewGroup v = (ViewGroup) this.fourth;
        String key = this.text;
        int itemId = it.getItemId();
        // Download, edit and view are dispatched; any other item does nothing but still returns
        // true.
        if (itemId == R.id.download) {
            brandKitElementsWithPlaceholders.download(brandKitAsset);
        } else if (itemId == R.id.edit) {
            // Editing goes through the view holder, which receives the view group and key captured
            // when the menu was built.
            placeholdersViewHolder.edit(v, key, brandKitAsset);
        } else if (itemId == R.id.view) {
            brandKitElementsWithPlaceholders.showImagePreview(brandKitAsset);
        }
        return true;
    }
}
