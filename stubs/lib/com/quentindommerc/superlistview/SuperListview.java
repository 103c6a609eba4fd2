// Stand-in for SuperListview: the shared swipe-to-refresh / load-more wrapper around a ListView.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SuperListview extends BaseSuperAbsListview<ListView> {

    public SuperListview(Context context) {
        super(context);
    }

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context) {
        return new ListView(context);
    }
}
