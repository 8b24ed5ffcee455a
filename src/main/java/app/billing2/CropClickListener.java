/*
 * Click listener that applies a fixed aspect-ratio choice on the crop screen. The activity, index
 * and page are captured at construction and passed unchanged to applyAspectRatio on every click.
 */
package app.billing2;

import android.view.View;

import com.dorderio.app.utilities.CropImageActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CropClickListener implements View.OnClickListener {
    public final CropImageActivity activity;
    public final int index;
    public final int page;

    @Override
    public final void onClick(View view) {
        CropImageActivity activity = this.activity;
        int index = this.index;
        int page = this.page;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.applyAspectRatio(index, page);
    }

    public CropClickListener(CropImageActivity activity, int index, int page) {
        this.activity = activity;
        this.index = index;
        this.page = page;
    }
}
