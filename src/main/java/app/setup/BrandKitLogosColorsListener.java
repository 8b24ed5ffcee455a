/*
 * Click listener shared by two buttons of a brand kit library fragment. Type 0 opens the brand kit
 * logos screen, and every other type opens the brand kit colors screen. The type is fixed when the
 * listener is constructed.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.Screen;

import kotlin.jvm.internal.Intrinsics;

public final class BrandKitLogosColorsListener
        implements View.OnClickListener {
    public final int type;

    public final BrandKitLibraryFragment fragment;

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                BrandKitLibraryFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openScreen(Screen.BRAND_KIT_LOGOS);
                return;
            }
            // Every type other than 0 reaches this branch, not just 1.
            default: {
                BrandKitLibraryFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.openScreen(Screen.BRAND_KIT_COLORS);
                return;
            }
        }
    }

    public BrandKitLogosColorsListener(BrandKitLibraryFragment brandKitLibraryFragment, int type) {
        this.type = type;
        this.fragment = brandKitLibraryFragment;
    }
}
