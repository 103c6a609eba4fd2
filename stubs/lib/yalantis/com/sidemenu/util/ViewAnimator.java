// Stand-in for the side menu's ViewAnimator (no animations): builds one clickable view per
// menu item, its icon above its name, and reports taps to its listener.
package yalantis.com.sidemenu.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import yalantis.com.sidemenu.interfaces.Resourceble;
import yalantis.com.sidemenu.interfaces.ScreenShotable;

/**
 * Builds one tappable TextView for each item, with its icon above its name, and hands each one to
 * the listener's container. On a tap it calls onSwitch with the item and its index, then
 * re-enables home. The drawer argument is never stored, and nothing is animated.
 */
public class ViewAnimator<T extends Resourceble> {

    private final AppCompatActivity activity;
    private final List<T> items;
    private final ViewAnimatorListener listener;

    public ViewAnimator(AppCompatActivity activity, List<T> items, DrawerLayout drawerLayout,
            ViewAnimatorListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public void showMenuContent() {
        listener.disableHomeButton();
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            final int position = i;
            TextView view = new TextView(activity);
            view.setText(item.getName());
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getImageRes(), 0, 0);
            view.setPadding(0, padding, 0, padding);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x40FFFFFF));
            view.setBackground(background);
            view.setContentDescription(item.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSwitch(item, position);
                    listener.enableHomeButton();
                }
            });
            listener.addViewToContainer(view);
        }
    }

    public interface ViewAnimatorListener {

        ScreenShotable onSwitch(Resourceble slideMenuItem, int position);

        void disableHomeButton();

        void enableHomeButton();

        void addViewToContainer(View view);
    }
}
