/*
 * Lists popular tones in pages fetched as JSON, with a banner ad in the same view. onViewCreated
 * binds a ToneAdapter over toneList, then either redisplays held tones or shows progress and asks
 * for the page at offset 0. popularListener turns each page into Tone objects, marks some near the
 * top as ad slots, appends them and calls ListPopulate to refresh the adapter and attach click,
 * pull-to-refresh and load-more handlers. Both the handlers and the listener use the offset field:
 * 0 after a refresh makes the response replace the list, while each load-more adds 30 and the
 * response is appended.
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

public class Popular extends Fragment {

    public SuperListview mList;
    ToneAdapter adapter;
    /**
     * Kept on the fragment instance, so it survives a destroyed and recreated view; the adapter
     * shows this same list.
     */
    ArrayList<Tone> toneList = new ArrayList<>();
    MainActivity topParent;

    public static Popular newInstance() {
        return new Popular();
    }

    public Popular() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.popular_listing, container, false);
        mList = (SuperListview) rootView.findViewById(R.id.popular_list);
        loadAd(rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();
        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);
        // Held tones are shown again without another request.
        if (toneList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();

            ApiRequest(offset);
        }

    }

    private void loadAd(View rootView) {
        AdView view = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
    }

    /**
     * Shared with popularListener, which checks it when the response comes back rather than using
     * the value sent.
     */
    int offset = 0;

    GetJSONListener popularListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {
            Log.i("popularListener", "" + result);
            try {
                // With offset 0 the previous tones are discarded first, so the page replaces them.
                if (offset == 0)
                    toneList.clear();
                mList.hideMoreProgress();
                JSONObject jo = new JSONObject(result);
                if (jo.optBoolean("status")) {
                    JSONArray ja = jo.optJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        Tone tone = new Tone();
                        tone.initWithJsonObject(ja.optJSONObject(i));

                        // Every fifth item becomes an ad slot, only near the top of the list
                        if (i % 5 == 0) {
                            // Example on a first page: i = 5, 10, 15 and 20 find 5, 10, 15 and 20
                            // tones already held, each under 21, so all four are flagged; at i =
                            // 25 there are 25, so it is not. Pages loaded later start with the
                            // earlier tones held, so nothing is flagged once the list has reached
                            // 21.
                            if (i != 0 && toneList.size() < 21)
                                tone.setAd(true);
                        }
                        toneList.add(tone);
                    }
                    ListPopulate();

                } else {
                    // On a failed status the list stays as it is and the adapter is only notified
                    // when it is empty.
                    if (toneList.size() == 0) {
                        toneList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                // Unparsable JSON or a missing data array ends here, keeping whatever tones were
                // added before it.
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void ApiRequest(int offset) {
        JSONClient jc = new JSONClient(getActivity() /* Reference to a Context */, popularListener, "Get" /* Request type */, null /*Optional headers */);
        // The thread pool executor lets this request run in parallel with other AsyncTasks; the
        // offset is appended to the URL as text, so 60 yields the URL followed by 60.
        jc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getPopularToneURL + offset);


    }

    /**
     * Each successful load calls this again, replacing the earlier click, refresh and load-more
     * handlers.
     */
    void ListPopulate() {
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes toneList directly, and the chosen tone goes to the hosting
                // MainActivity.
                topParent.onAudioClick(toneList.get(position));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                ApiRequest(offset);
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Moves ahead by 30 before the request, so successive scrolls ask for offsets 30,
                // 60 and so on.
                offset += 30;

                ApiRequest(offset);
            }
        }, toneList.size());
    }


}
