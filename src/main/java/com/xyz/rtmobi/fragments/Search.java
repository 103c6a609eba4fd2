/*
 * Runs a text search for tones and shows the results in a paged list under a banner ad. The query
 * arrives through the arguments set by newInstance and is read when the view is created. The first
 * page is then requested unless results are already held. One shared listener parses every
 * response and clears old results first when offset is 0. ListPopulate wires the tap,
 * pull-to-refresh and load-more handlers, which set offset back to 0 or move it on by 30.
 */
package com.xyz.rtmobi.fragments;

import android.net.Uri;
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
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.adapter.ToneAdapter;
import com.xyz.rtmobi.jsonListener.GetJSONListener;
import com.xyz.rtmobi.jsonListener.JSONClient;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends Fragment {

    public SuperListview mList;
    ToneAdapter adapter;
    ArrayList<Tone> toneList = new ArrayList<>();

    MainActivity topParent;

    int offset = 0;

    String query = "";

    /**
     * The key is stored under "query" in the fragment arguments, which onCreateView reads back.
     * Arguments are kept by the framework when the fragment is recreated.
     */
    public static Search newInstance(String searchKey) {
        Search search = new Search();

        Bundle args = new Bundle();
        args.putString("query", searchKey);
        search.setArguments(args);
        return search;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_listing, container, false);
        mList = (SuperListview) v.findViewById(R.id.search_list);

        query = getArguments().getString("query");

        loadAd(v);


        return v;
    }


    private void loadAd(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();

        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);
        if (toneList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequest(offset);
        }
    }


    public void ApiRequest(int offset) {

        // The offset follows the base search URL directly, and the query goes through Uri.encode,
        // so "rock song" is sent as "rock%20song".
        new JSONClient(getActivity(), searchListener, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Config.getSearchToneURL + offset + "&q=" + Uri.encode(query));
    }

    GetJSONListener searchListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("searchListener", "" + jsonFromNet);
            try {
                // Reads offset when the response arrives. After a refresh it is 0, so old results
                // stay visible until the fresh first page replaces them.
                if (offset == 0) {
                    toneList.clear();
                }
                mList.hideMoreProgress();
                JSONObject rootObject = new JSONObject(jsonFromNet);
                boolean status = rootObject.optBoolean("status");
                if (status) {


                    // Results are nested under data.ringtones. A missing data object makes
                    // optJSONObject return null, and the resulting exception lands in the catch.
                    JSONArray array = rootObject.optJSONObject("data").optJSONArray("ringtones");
                    for (int i = 0; i < array.length(); i++) {
                        Tone model = new Tone();
                        model.initWithJsonObject(array.optJSONObject(i));
                        toneList.add(model);
                    }

                    ListPopulate();
                } else {
                    if (toneList.size() == 0) {
                        toneList.clear();
                        adapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }
        }

    };


    void ListPopulate() {


        adapter.notifyDataSetChanged();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                topParent.onAudioClick(toneList.get(position));


            }
        });
        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the load-more path, this one leaves the list uncleared. The listener
                // clears it when the offset-0 response is handled.
                offset = 0;

                ApiRequest(offset);
            }
        });
        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

                offset = offset + 30;

                ApiRequest(offset);

            }
        }, toneList.size());
    }


}
