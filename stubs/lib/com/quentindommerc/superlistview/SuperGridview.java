// Stand-in for SuperGridview: the shared swipe-to-refresh / load-more wrapper around a two-column GridView.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Puts a fixed two-column GridView inside the shared refresh and load-more wrapper.
 */
public class SuperGridview extends BaseSuperAbsListview<GridView> {

    public SuperGridview(Context context) {
        super(context);
    }

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createList(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(2);
        return grid;
    }
}
