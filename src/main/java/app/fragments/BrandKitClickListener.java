/*
 * One click listener serves several brand kit screens and picks its action from an integer type
 * fixed at construction. Type 0 forwards to the add action of the folders fragment's parent. Type
 * 1 calls setFolder on the images fragment itself. Type 2 opens the text item popup menu, and any
 * other value treats the fragment as the videos screen and launches an app. Each case casts the
 * stored fragment to its own subclass without checking, so a type paired with the wrong fragment
 * throws ClassCastException on click.
 */
package app.fragments;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.fragments.library.BrandKitElements;
import com.dorderio.app.fragments.library.BrandKitFolders;
import com.dorderio.app.fragments.library.BrandKitImages;
import com.dorderio.app.fragments.library.BrandKitTexts;
import com.dorderio.app.fragments.library.BrandKitVideos;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;

import kotlin.Pair;
import app.menu.TintedPopupMenu;

public final class BrandKitClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is folders, 1 is images, 2 is texts, and every other value
     * is videos.
     */
    public final int type;

    public final BrandKitElements fragment;

    public BrandKitClickListener(BrandKitElements brandKitElements, int i) {
        this.type = i;
        this.fragment = brandKitElements;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                BrandKitFolders folders = (BrandKitFolders) this.fragment;
                Fragment parentFragment = folders.getParentFragment();
                BrandKitElements elements;
                // The folders fragment relies on its parent to add items, so when the parent is
                // null or is not a BrandKitElements the click does nothing.
                if (parentFragment instanceof BrandKitElements) {
                    elements = (BrandKitElements) parentFragment;
                } else {
                    elements = null;
                }
                if (elements != null) {
                    // The parent's add action, with its default type ("ADD") and asset type.
                    elements.setFolder("ADD", elements.getAssetType());
                }
                return;
            }
            case 1: {
                BrandKitImages images = (BrandKitImages) this.fragment;
                images.setFolder("ADD", images.getAssetType());
                return;
            }
            case 2: {
                BrandKitTexts texts = (BrandKitTexts) this.fragment;
                FragmentActivity activity = texts.getActivity();
                // A null activity means the fragment is not attached, so no menu is built.
                if (activity != null) {
                    // The menu is anchored to the tapped view and aligned to its bottom end.
                    TintedPopupMenu tintedPopupMenu = new TintedPopupMenu(activity, view, Gravity.BOTTOM | Gravity.END);
                    Pair[] pairArr = new Pair[1];
                    // Relabels the edit item with the Stripe library's edit string.
                    pairArr[0] = new Pair<>(Integer.valueOf(R.id.edit), Integer.valueOf(com.stripe.android.R.string.edit));
                    tintedPopupMenu.setTitleOverrides(pairArr);
                    tintedPopupMenu.inflate(R.menu.brand_kit_text);
                    // Drops the rename and delete entries so only the remaining brand_kit_text
                    // items appear.
                    tintedPopupMenu.getMenu().removeItem(R.id.edit_name);
                    tintedPopupMenu.getMenu().removeItem(R.id.delete);
                    // Picks from the menu are handled by the texts fragment's onMoreMenuItemClick.
                    tintedPopupMenu.setOnMenuItemClickListener(texts::onMoreMenuItemClick);
                    tintedPopupMenu.show();
                }
                return;
            }
            default: {
                BrandKitVideos videos = (BrandKitVideos) this.fragment;
                FragmentActivity activity = videos.getActivity();
                if (activity != null) {
                    // Videos are not added here; the tap opens the Dorderio app by package name
                    // instead.
                    UtilsKt.launchApp(activity, App.DORDERIO, null, false);
                }
                return;
            }
        }
    }
}
