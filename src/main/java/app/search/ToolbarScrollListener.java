/*
 * Scroll listener that marks the app bar selected while the list is scrolled away from its top. It
 * does so only when the fragment's toolbar activity shows navigation and has lift-on-scroll off.
 * The activity is looked up again on each scroll, and a null activity makes it do nothing.
 */
package app.search;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.core.activity.ToolbarActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ToolbarScrollListener extends RecyclerView.OnScrollListener {
   public final Fragment fragment;

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
      ToolbarActivity activity;
      boolean isNestedScrolled;
      // Breaking out of this block means both conditions hold. Any other path reaches the return
      // and skips the update.
      checkConditions: {
         activity = FragmentUtils.getToolbarActivity(this.fragment);
         if (activity != null) {
            isNestedScrolled = activity.shouldShowNavigation();
         } else {
            isNestedScrolled = false;
         }

         if (isNestedScrolled) {
            activity = FragmentUtils.getToolbarActivity(this.fragment);
            if (activity != null) {
               // XOR with true negates, so lift-on-scroll being on stops the update.
               isNestedScrolled = activity.isLiftOnScroll() ^ true;
            } else {
               isNestedScrolled = false;
            }

            if (isNestedScrolled) {
               break checkConditions;
            }
         }

         return;
      }

      activity = FragmentUtils.getToolbarActivity(this.fragment);
      if (activity != null) {
         // canScrollVertically(-1) is false at the very top, which unselects the bar. After any
         // downward scroll it is true.
         activity.setAppBarSelected(recyclerView.canScrollVertically(-1));
      }

   }

   public ToolbarScrollListener(Fragment fragment) {
      this.fragment = fragment;
   }
}
