/*
 * Feeds a list of Category objects to a list widget and shows each as a row holding only its
 * title. Row ids come from the category id, not the position.
 */
package com.xyz.rtmobi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xyz.rtmobi.R;
import com.xyz.rtmobi.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Kept as passed, not copied, so the adapter shows whatever the caller later puts in this
     * list.
     */
    ArrayList<Category> categoryList;
    Context context;

    public CategoryAdapter(ArrayList<Category> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categoryList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the widget has no recycled view to hand back. A recycled
            // row keeps its view and only gets the new title below.
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.category_title)).setText(categoryList.get(position).getTitle());
        return convertView;
    }
}
