/*
 * Renders each Tone as a list row showing its title, category, formatted download count and upload
 * age. Every row also holds an ad banner, which is shown only for tones flagged as ads. Each ad
 * tone sends one ad request, because the loaded flag lives on the Tone object and so outlasts row
 * recycling and scrolling.
 */
package com.xyz.rtmobi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Functions;

import java.util.ArrayList;

public class ToneAdapter extends BaseAdapter {

    ArrayList<Tone> toneList;
    Context context;

    public ToneAdapter(ArrayList<Tone> toneList, Context context) {
        this.toneList = toneList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return toneList.size();
    }

    @Override
    public Object getItem(int position) {
        return toneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return toneList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tone_item, parent, false);
        }
        Tone tone = toneList.get(position);

        ((TextView) convertView.findViewById(R.id.tone_title)).setText(tone.getNiceTitle());
        ((TextView) convertView.findViewById(R.id.tone_category)).setText(tone.getCategory() != null ? tone.getCategory().getTitle() : "");
        ((TextView) convertView.findViewById(R.id.tone_downloads)).setText(Functions.DecimalFormat(tone.getTotalDownloads()));
        ((TextView) convertView.findViewById(R.id.tone_age)).setText(Functions.TimeAgo(tone.getUploadDate()));

        AdView adView = (AdView) convertView.findViewById(R.id.tone_ad);
        if (tone.isAd()) {
            adView.setVisibility(View.VISIBLE);
            // The flag is stored on the tone, not on the view, so an ad tone sends one request
            // however often its row is rebuilt while scrolling.
            if (!tone.isLoaded()) {
                adView.loadAd(new AdRequest.Builder().build());
                tone.setLoaded(true);
            }
        } else {
            // Hiding the banner is needed because a recycled view may come from a row that showed
            // an ad.
            adView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
