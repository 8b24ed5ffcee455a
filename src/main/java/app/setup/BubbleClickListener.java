/*
 * Handles a tap on one bubble view inside a bubble game's container. Tapping the bubble at the
 * game's selected index records a time. Tapping any other bubble removes it, keeps the selected
 * index pointing at the same bubble and lowers the bubble seek bar by one. In both cases the game
 * is then started again.
 */
package app.setup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.ViewIds;
import com.dorderio.app.fragments.tour.BubbleGame;
import com.dorderio.core.view.SeekBar;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class BubbleClickListener
        implements View.OnClickListener {
    public final BubbleGame game;

    public final FrameLayout container;

    public final View bubbleView;

    @Override
    public void onClick(View view) {
        BubbleGame bubbleGame = this.game;
        ViewGroup viewGroup = this.container;
        Random random = BubbleGame.Companion.getRandom();
        Intrinsics.checkNotNullParameter(bubbleGame, "this$0");
        Intrinsics.checkNotNullParameter(viewGroup, "$this_run");
        Intrinsics.checkNotNullParameter(bubbleView, "$flBubble");
        // Holding the bubbles object's monitor makes the index lookup, the removal and the index
        // shift one step relative to any other block that locks the same object.
        synchronized (bubbleGame.getBubbles()) {
            // The view's position in the container is used as the bubble index, so the container's
            // child order must match the game's bubble order.
            int indexOfChild = viewGroup.indexOfChild(bubbleView);
            if (indexOfChild == bubbleGame.getSelectedIndex()) {
                bubbleGame.recordTime();
            } else {
                bubbleGame.removeBubble(indexOfChild);
                // Example: with the selected index at 3, tapping index 1 removes it and the
                // selected index becomes 2, which is the same bubble. Tapping index 5 leaves it at
                // 3.
                if (indexOfChild < bubbleGame.getSelectedIndex()) {
                    bubbleGame.setSelectedIndex(bubbleGame.getSelectedIndex() - 1);
                }
                SeekBar seekBar = (SeekBar) bubbleGame.getCachedView(ViewIds.sbBubbles);
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
            bubbleGame.startGame();
            Unit unit = Unit.INSTANCE;
        }
    }

    public BubbleClickListener(BubbleGame bubbleGame, FrameLayout frameLayout, View bubbleView) {
        this.game = bubbleGame;
        this.container = frameLayout;
        this.bubbleView = bubbleView;
    }
}
