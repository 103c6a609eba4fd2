/*
 * Shows categories from a single JSON request in a grid, with a banner ad and a loading indicator
 * in the same layout. onViewCreated binds a CategoryAdapter over categoryList and either
 * redisplays categories already held or requests them. categoryListener hides the indicator,
 * replaces the whole list on a successful status and calls ListPopulate, which refreshes the
 * adapter and installs click and pull-to-refresh handlers. There is no paging, so a refresh simply
 * fetches the full set again.
 */
package com.xyz.rtmobi.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quentindommerc.superlistview.SuperGridview;
import com.wang.avi.AVLoadingIndicatorView;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.adapter.CategoryAdapter;
import com.xyz.rtmobi.jsonListener.GetJSONListener;
import com.xyz.rtmobi.jsonListener.JSONClient;
import com.xyz.rtmobi.model.Category;
import com.xyz.rtmobi.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categories extends Fragment {

    public SuperGridview mList;
    CategoryAdapter adapter;
    /**
     * Held by the fragment instance, so it survives a recreated view and lets onViewCreated skip
     * the request.
     */
    ArrayList<Category> categoryList = new ArrayList<>();
    MainActivity topParent;
    AVLoadingIndicatorView avi;


    public static Categories newInstance() {
        return new Categories();
    }

    public Categories() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.categories_listing, container, false);
        mList = (SuperGridview) rootView.findViewById(R.id.category_list);
        // The indicator is only ever hidden, in categoryListener; no code in this class makes it
        // visible.
        avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        loadAd(rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();
        adapter = new CategoryAdapter(categoryList, getActivity());
        mList.setAdapter(adapter);
        if (categoryList.size() > 0) {
            ListPopulate();
        } else {
            // Unlike the grid's own progress view, nothing is shown here before the request; the
            // avi indicator covers the first load.
            ApiRequest();
        }

    }

    private void loadAd(View rootView) {
        AdView view = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
    }


    GetJSONListener categoryListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {
            Log.i("categoryListener", "" + result);
            try {
                // Hidden on any response, including a failed or unparsable one, because this runs
                // before parsing.
                if(avi.getVisibility()==View.VISIBLE)
                    avi.setVisibility(View.GONE);

                JSONObject jo = new JSONObject(result);
                if (jo.optBoolean("status")) {
                    // Cleared only after a successful status, so a failed refresh keeps the
                    // categories already shown.
                    categoryList.clear();
                    JSONArray ja = jo.optJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        Category category = new Category();
                        category.initWithJsonObject(ja.optJSONObject(i));
                        categoryList.add(category);
                    }
                    ListPopulate();

                } else {
                    if (categoryList.size() == 0) {
                        categoryList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                // Malformed JSON or a missing data array lands here; a failure inside the loop
                // leaves only the categories parsed before it, since the list was already cleared.
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void ApiRequest() {
        JSONClient jc = new JSONClient(getActivity() /* Reference to a Context */, categoryListener, "Get" /* Request type */, null /*Optional headers */);
        // The category URL takes no offset, so each call fetches the whole set.
        jc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getCategoryURL);

    }


    void ListPopulate() {
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped category to the hosting MainActivity; position indexes
                // categoryList directly.
                topParent.onCategoryClick(categoryList.get(position));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh refetches everything, which categoryListener swaps in on success.
                ApiRequest();
            }
        });

        // The grid gets no load-more listener, so this only keeps the load-more state off.
        mList.setLoadingMore(false);
    }


}
