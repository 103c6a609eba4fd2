// Stand-in for SuperListview's OnMoreListener: called when the list is scrolled to its end.
package com.quentindommerc.superlistview;

public interface OnMoreListener {

    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
