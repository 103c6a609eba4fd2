// Stand-in for the side menu's ViewAnimator (no animations): builds one clickable ImageView per
// menu item and reports taps to its listener.
package yalantis.com.sidemenu.util;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import yalantis.com.sidemenu.interfaces.Resourceble;
import yalantis.com.sidemenu.interfaces.ScreenShotable;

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
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            final int position = i;
            ImageView view = new ImageView(activity);
            view.setImageResource(item.getImageRes());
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
