/*
 * Shows a paged, category-filtered list of tones under a banner ad. When the view is created it
 * fetches the categories for a spinner and, unless tones are already held, the first page for the
 * current category. Tone responses append to toneList, which the list adapter reads directly, and
 * ListPopulate then wires the tap, pull-to-refresh and load-more handlers. The fields categoryId
 * and offset hold the current query: a category pick or a refresh clears the list and resets
 * offset to 0, and load-more raises it by 30.
 */
package com.xyz.rtmobi.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.adapter.SpinnerAdapter;
import com.xyz.rtmobi.adapter.ToneAdapter;
import com.xyz.rtmobi.jsonListener.GetJSONListener;
import com.xyz.rtmobi.jsonListener.JSONClient;
import com.xyz.rtmobi.model.Category;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ringtone extends Fragment {

    public SuperListview mList;
    ToneAdapter adapter;
    ArrayList<Tone> toneList = new ArrayList<>();
    ArrayList<Category> categoryList = new ArrayList<>();
    MainActivity topParent;


    Spinner categorySpinner;

    String categoryId = "0";

    // Skips the spinner's initial selection callback
    boolean initialSelectionSkipped = false;

    /**
     * The paging position for tone requests, for example 0, then 30, then 60 after two load-more
     * calls.
     */
    int offset = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ringtone_listing, container, false);
        mList = (SuperListview) v.findViewById(R.id.ringtone_list);

        categorySpinner = (Spinner) v.findViewById(R.id.category_spinner);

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

        ApiRequestForCategory();

        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);
        // toneList belongs to the fragment instance, so when only the view is recreated the held
        // tones are shown again without a new request.
        if (toneList.size() > 0) {
            ListPopulate();
        } else {
            mList.showProgress();
            ApiRequestForRingTone(categoryId, offset);
        }
    }


    public void ApiRequestForCategory() {


        new JSONClient(getActivity(), new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.i("categoryListener", "" + jsonFromNet);
                try {
                    // The list is rebuilt on each response with the all-category entry first.
                    // Spinner position 0 maps to that entry, and later positions map to the
                    // server's categories in order.
                    categoryList.clear();
                    categoryList.add(new Category().allCategory());
                    JSONObject rootObject = new JSONObject(jsonFromNet);
                    boolean status = rootObject.optBoolean("status");
                    // If status is false or missing, optBoolean yields false, and no spinner
                    // adapter or selection listener is set.
                    if (status) {

                        JSONArray array = rootObject.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Category model = new Category();
                            model.initWithJsonObject(array.optJSONObject(i));
                            categoryList.add(model);
                        }

                        SpinnerAdapter customAdapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList);
                        categorySpinner.setAdapter(customAdapter);
                        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // Setting an adapter makes the spinner report its initial
                                // selection once. That first callback only sets the flag, so the
                                // first page is not requested twice. Later picks clear the list,
                                // reset paging and request the chosen category.
                                if (initialSelectionSkipped) {
                                    toneList.clear();
                                    adapter.notifyDataSetChanged();
                                    mList.showProgress();
                                    categoryId = categoryList.get(position).getId() + "";
                                    offset = 0;
                                    ApiRequestForRingTone(categoryId, offset);
                                }

                                initialSelectionSkipped = true;


                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Config.getCategoryURL);
    }

    /**
     * The categoryId parameter is captured by the callback and compared with the field when the
     * reply arrives, so pages for a category the user has left are dropped. For example, if "3" is
     * requested and the user then switches to "5", the late "3" reply is ignored. The offset
     * parameter, not the field, goes into the URL.
     */
    public void ApiRequestForRingTone(final String categoryId, int offset) {


        new JSONClient(getActivity(), new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {

                Log.i("ApiRequestForRingTone", "" + jsonFromNet);
                if (!categoryId.equals(Ringtone.this.categoryId)) {
                    return;
                }
                try {
                    // The load-more indicator is hidden before parsing, so it goes away even when
                    // the body is not valid JSON.
                    mList.hideMoreProgress();
                    JSONObject rootObject = new JSONObject(jsonFromNet);
                    boolean status = rootObject.optBoolean("status");
                    // Parsed tones are appended, never swapped in. Any path that starts over
                    // clears toneList before it requests.
                    if (status) {

                        JSONArray array = rootObject.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Tone model = new Tone();
                            model.initWithJsonObject(array.optJSONObject(i));
                            toneList.add(model);
                        }
                        ListPopulate();
                    } else {
                        // On a false status with nothing loaded, the adapter is notified so the
                        // list redraws with no rows. Earlier pages, if any, stay as they are.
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

        }, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Config.getToneByCategoryURL + categoryId + "&offset=" + offset);
    }

    /**
     * Runs after every successful page, so the handlers are set again each time. They read
     * toneList, categoryId and offset when they fire, not when they are set.
     */
    void ListPopulate() {


        adapter.notifyDataSetChanged();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is used as an index into toneList, the same list the adapter
                // displays.
                topParent.onAudioClick(toneList.get(position));


            }
        });
        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toneList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                ApiRequestForRingTone(categoryId, offset);
            }
        });
        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // The new offset is stored before the request, so the next load-more continues
                // from it: 0 becomes 30, then 60.
                offset = offset + 30;
                ApiRequestForRingTone(categoryId, offset);
            }
        }, toneList.size());
    }

}
