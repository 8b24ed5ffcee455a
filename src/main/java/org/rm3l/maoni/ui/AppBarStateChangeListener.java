/*
 * Turns app bar offset changes into three states. An offset of 0 is expanded, an offset whose
 * magnitude reaches the total scroll range is collapsed, and anything in between is idle. a(State)
 * is called only when the new state differs from the stored one.
 */
package org.rm3l.maoni.ui;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so a first partial-offset report triggers no call.
     */
    public State a = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (a != State.EXPANDED) a(State.EXPANDED);
            a = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (a != State.COLLAPSED) a(State.COLLAPSED);
            a = State.COLLAPSED;
        } else {
            if (a != State.IDLE) a(State.IDLE);
            a = State.IDLE;
        }
    }

    public abstract void a(State state);

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
