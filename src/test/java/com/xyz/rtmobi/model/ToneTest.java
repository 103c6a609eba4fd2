/*
 * Robolectric tests that a Tone reads every field from JSON and survives a Parcel round trip. dump
 * joins all getters with bars, printing null for a missing category or user, so one string
 * comparison covers every field.
 */
package com.xyz.rtmobi.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToneTest {
    /**
     * Relaxed JSON syntax with unquoted keys and single quotes, which org.json accepts.
     */
    static final String J = "{id:7,title:'a_b',nice_title:' A B ',status:1,total_likes:2,total_comments:3,total_downloads:1234,"
            + "stream_url:'s',public_url:'p',created_at:'2026-01-02 03:04:05',category:{id:5,title:'Birthday'},user:{id:11,name:'Asha'}}";

    static String dump(Tone t) {
        return t.getId() + "|" + t.getTitle() + "|" + t.getNiceTitle() + "|" + t.getStatus() + "|" + t.getTotalLikes() + "|"
                + t.getTotalComments() + "|" + t.getTotalDownloads() + "|" + t.getStreamUrl() + "|" + t.getPublicUrl() + "|"
                + t.getUploadDate() + "|" + t.isAd() + "|" + t.isLoaded() + "|"
                + (t.getCategory() == null ? null : t.getCategory().getId() + "," + t.getCategory().getTitle()) + "|"
                + (t.getUser() == null ? null : t.getUser().id + "," + t.getUser().name);
    }

    static Tone parcel(Tone t) {
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // Rewinding is required, or createFromParcel would read from the end of the written data.
        p.setDataPosition(0);
        return Tone.CREATOR.createFromParcel(p);
    }

    @Test
    public void parsesToneWithCategoryAndUser() throws Exception {
        Tone t = new Tone().initWithJsonObject(new JSONObject(J));
        // nice_title is trimmed, and the ad and loaded flags start false.
        assertEquals("7|a_b|A B|1|2|3|1234|s|p|2026-01-02 03:04:05|false|false|5,Birthday|11,Asha", dump(t));
        assertEquals("0|||0|0|0|0||||false|false|null|null", dump(new Tone().initWithJsonObject(new JSONObject("{}"))));
    }

    @Test
    public void parcelRoundTripKeepsEveryField() throws Exception {
        Tone t = new Tone().initWithJsonObject(new JSONObject(J));
        t.setAd(true);
        // The ad flag is set first so the round trip also carries a true flag.
        assertEquals(dump(t), dump(parcel(t)));
        Tone bare = new Tone();
        assertEquals(dump(bare), dump(parcel(bare)));
    }
}
