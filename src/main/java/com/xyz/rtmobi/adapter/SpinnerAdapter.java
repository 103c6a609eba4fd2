/*
 * Adapts Category objects for a spinner. The base ArrayAdapter builds the views from the given
 * resource, and both the closed spinner and its dropdown then replace the text with the category
 * title.
 */
package com.xyz.rtmobi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xyz.rtmobi.model.Category;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<Category> {

    public SpinnerAdapter(Context context, int resource, ArrayList<Category> categoryList) {
        super(context, resource, categoryList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the constructor's resource to be a layout whose root is a TextView.
        // ArrayAdapter first fills that view with the item's toString(), which is overwritten
        // here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
