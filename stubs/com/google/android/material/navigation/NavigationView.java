// Stand-in for Material Components' NavigationView: a panel listing its Menu's items (submenu
// items under their submenu's title), rebuilt each time it is shown. Tapping an item hands it
// to the OnNavigationItemSelectedListener.
package com.google.android.material.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Draws the menu as a scrolling column of plain text rows built from its visible items, rebuilt
 * when the view is attached or shown. Unlike the real view, it reads no menu or header layout from
 * its XML attributes and has no header views.
 */
public class NavigationView extends FrameLayout {
    private static final int TEXT_COLOR = 0xDE000000;
    private static final int HEADER_TEXT_COLOR = 0x8A000000;

    private final Menu mMenu;
    private final LinearLayout mList;
    private OnNavigationItemSelectedListener mListener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A PopupMenu's menu is a full platform Menu that MenuInflater can fill.
        mMenu = new PopupMenu(context, this).getMenu();
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        rebuildList();
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also called from View's constructor, before the list exists.
        if (mList != null && visibility == View.VISIBLE) {
            rebuildList();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rebuildList();
    }

    private void rebuildList() {
        mList.removeAllViews();
        addItems(mMenu);
    }

    private void addItems(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.hasSubMenu()) {
                TextView header = makeRow(item.getTitle());
                header.setTextColor(HEADER_TEXT_COLOR);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mList.addView(header);
                addItems(item.getSubMenu());
            } else {
                mList.addView(makeItemRow(item));
            }
        }
    }

    private TextView makeItemRow(final MenuItem item) {
        TextView row = makeRow(item.getTitle());
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setCompoundDrawablePadding(dp(24));
        row.setEnabled(item.isEnabled());
        row.setClickable(true);
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                && value.resourceId != 0) {
            row.setBackgroundResource(value.resourceId);
        }
        row.setOnClickListener(v -> {
            if (mListener != null) {
                // The listener's return value is ignored and no row is ever shown as checked,
                // whereas the real view marks a checkable item checked when the listener returns
                // true.
                mListener.onNavigationItemSelected(item);
            }
        });
        return row;
    }

    private TextView makeRow(CharSequence title) {
        TextView row = new TextView(getContext());
        row.setText(title);
        row.setTextColor(TEXT_COLOR);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight(dp(48));
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
