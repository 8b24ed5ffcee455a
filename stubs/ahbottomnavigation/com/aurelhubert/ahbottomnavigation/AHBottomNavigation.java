// Stands in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation, served only with the pre-AndroidX support library): a bottom bar of tabs with an icon and title each.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {
    /**
     * This stub offers only these two title states, while the library's enum also has
     * SHOW_WHEN_ACTIVE_FORCE and ALWAYS_HIDE.
     */
    public enum TitleState { SHOW_WHEN_ACTIVE, ALWAYS_SHOW }

    public interface OnTabSelectedListener {
        /** Returns true when the tab is to become the selected one. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> views = new ArrayList<>();
    private final LinearLayout container;
    /** Extra height under the tabs, for a navigation bar drawn over the window's bottom edge. */
    private int navigationBarHeight;
    private int currentItem = -1;
    private int defaultBackgroundColor;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF747474;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private OnTabSelectedListener tabSelectedListener;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56), Gravity.TOP));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        createItems();
    }

    public void removeAllItems() {
        items.clear();
        currentItem = -1;
        createItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) return;
        boolean wasSelected = position == currentItem;
        if (useCallback && tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, wasSelected)) return;
        currentItem = position;
        updateItems();
    }

    public View getViewAtPosition(int position) {
        return position >= 0 && position < views.size() ? views.get(position) : null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        updateItems();
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    public TitleState getTitleState() {
        return titleState;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing in this stub sets navigationBarHeight, so the bar is always measured at exactly
        // 56dp, whereas the library adds the navigation bar's height when translucent navigation
        // is enabled.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(56) + navigationBarHeight, MeasureSpec.EXACTLY));
    }

    private void createItems() {
        container.removeAllViews();
        views.clear();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            AHBottomNavigationItem item = items.get(i);
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getDrawable(getContext()));
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine();
            view.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            view.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(v -> setCurrentItem(position, true));
            container.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            views.add(view);
        }
        updateItems();
    }

    private void updateItems() {
        setBackgroundColor(defaultBackgroundColor);
        for (int i = 0; i < views.size(); i++) {
            LinearLayout view = (LinearLayout) views.get(i);
            boolean selected = i == currentItem;
            int itemColor = items.get(i).getColor(getContext());
            int color = selected ? (itemColor != 0 ? itemColor : accentColor) : inactiveColor;
            ((ImageView) view.getChildAt(0)).setImageTintList(ColorStateList.valueOf(color));
            TextView title = (TextView) view.getChildAt(1);
            title.setTextColor(color);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW || selected ? VISIBLE : GONE);
            view.setSelected(selected);
        }
    }
}
