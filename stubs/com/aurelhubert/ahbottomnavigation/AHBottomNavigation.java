// Stand-in for AHBottomNavigation: a bottom bar with one tab (icon over title) per added item. A tap
// on a tab selects it and tells the OnTabSelectedListener; the selected tab is drawn in the accent
// colour, the others in the inactive colour.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {
    private static final int INACTIVE_COLOR = 0xFF747474;

    /** When the tab titles are shown. */
    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW
    }

    /** Told when the user taps a tab; wasSelected is true when that tab was already selected. */
    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private int currentItem = 0;
    private int accentColor = 0xFF000000;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private OnTabSelectedListener tabSelectedListener;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        Drawable icon = getContext().getDrawable(item.getDrawableRes());
        tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean wasSelected = position == currentItem;
                setCurrentItem(position);
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(position, wasSelected);
                }
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        updateTabs();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
        updateTabs();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateTabs();
    }

    /** Asks for the bar to slide away while content scrolls. This bar always stays in place. */
    public void setBehaviorTranslationEnabled(boolean enabled) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentItem(int position) {
        this.currentItem = position;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : INACTIVE_COLOR;
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW || selected;
            tab.setText(showTitle ? items.get(i).getTitle() : "");
            tab.setTextColor(color);
            tab.setSelected(selected);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) {
                icon.mutate().setTint(color);
            }
        }
    }
}
