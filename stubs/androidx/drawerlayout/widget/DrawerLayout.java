// Stand-in for AndroidX's DrawerLayout: a FrameLayout whose drawer children (those with a
// layout_gravity) stay hidden until openDrawer shows them over the content.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (hasDrawerGravity(child)) {
            child.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the drawer at once, with no slide animation, unlike AndroidX, which animates it in.
     */
    public void openDrawer(View drawerView) {
        checkDrawer(drawerView);
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
    }

    public void closeDrawer(View drawerView) {
        checkDrawer(drawerView);
        drawerView.setVisibility(View.GONE);
    }

    public boolean isDrawerOpen(View drawerView) {
        return isDrawer(drawerView) && drawerView.getVisibility() == View.VISIBLE;
    }

    private boolean isDrawer(View view) {
        return view != null && view.getParent() == this && hasDrawerGravity(view);
    }

    /**
     * Any set gravity counts here; AndroidX counts only a left or right (start or end) gravity.
     */
    private static boolean hasDrawerGravity(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof FrameLayout.LayoutParams
                && ((FrameLayout.LayoutParams) params).gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
    }

    private void checkDrawer(View view) {
        if (!isDrawer(view)) {
            throw new IllegalArgumentException("View " + view + " is not a drawer of this layout");
        }
    }
}
