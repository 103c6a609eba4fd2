/*
 * Holds one tone's metadata and moves it between Android components. initWithJsonObject fills an
 * instance from a JSON object and returns that same instance, so a call like new
 * Tone().initWithJsonObject(obj) can be chained. It passes the nested category and user objects to
 * their own initWithJsonObject. writeToParcel and the Parcel constructor form a pair that must
 * stay in step, because a Parcel is read back by position. The isAd and isLoaded flags are reset
 * by initWithJsonObject rather than read from a JSON key, and they travel only through the parcel.
 */
package com.xyz.rtmobi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Tone implements Parcelable
{
    int id;
    String title, niceTitle, description;
    int status, totalLikes, totalComments, totalDownloads;
    String streamUrl, publicUrl, uploadDate;
    Category category;
    User user;
    /**
     * These display flags are not taken from JSON: initWithJsonObject resets both to false, and
     * otherwise they change only through setAd and setLoaded.
     */
    boolean isAd, isLoaded;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public Category getCategory() {
        return category;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNiceTitle() {
        return niceTitle;
    }

    public void setNiceTitle(String niceTitle) {
        this.niceTitle = niceTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public int getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(int totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public Tone() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the rebuilt
     * object.
     */
    protected Tone(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.niceTitle = in.readString();
        this.description = in.readString();
        this.status = in.readInt();
        this.totalLikes = in.readInt();
        this.totalComments = in.readInt();
        this.totalDownloads = in.readInt();
        this.streamUrl = in.readString();
        this.publicUrl = in.readString();
        this.uploadDate = in.readString();
        // Nested parcelables need a class loader that can find Category and User. Each read
        // consumes what the matching writeParcelable wrote, including the null marker written for
        // an unset field.
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this.isAd = in.readByte() != 0;
        this.isLoaded = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild Tone objects from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Tone> CREATOR = new Parcelable.Creator<Tone>() {
        @Override
        public Tone createFromParcel(Parcel source) {
            return new Tone(source);
        }

        @Override
        public Tone[] newArray(int size) {
            return new Tone[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.niceTitle);
        dest.writeString(this.description);
        dest.writeInt(this.status);
        dest.writeInt(this.totalLikes);
        dest.writeInt(this.totalComments);
        dest.writeInt(this.totalDownloads);
        dest.writeString(this.streamUrl);
        dest.writeString(this.publicUrl);
        dest.writeString(this.uploadDate);
        // category and user stay null when the JSON lacked them; writeParcelable records that
        // null, so the constructor reads null back.
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLoaded ? (byte) 1 : (byte) 0);
    }

    /**
     * optInt turns a missing or non-numeric key into 0 and optString turns a missing key into an
     * empty string, so this method throws no JSONException for absent fields.
     */
    public Tone initWithJsonObject(JSONObject obj){

        this.setId(obj.optInt("id", 0));
        this.setTitle(obj.optString("title"));
        // optString gives an empty string rather than null for a missing key, so trim cannot throw
        // when nice_title is absent.
        this.setNiceTitle(obj.optString("nice_title").trim());
        this.setStatus(obj.optInt("status", 0));
        this.setTotalLikes(obj.optInt("total_likes", 0));
        this.setTotalComments(obj.optInt("total_comments", 0));
        this.setTotalDownloads(obj.optInt("total_downloads", 0));
        this.setStreamUrl(obj.optString("stream_url"));
        this.setPublicUrl(obj.optString("public_url"));
        this.setUploadDate(obj.optString("created_at"));
        this.setAd(false);
        this.setLoaded(false);

        // optJSONObject returns null when the key is missing or holds a non-object value. In that
        // case category keeps its existing value, which is null on a new Tone.
        if(obj.optJSONObject("category") != null){

            JSONObject categoryObject = obj.optJSONObject("category");
            Category category = new Category().initWithJsonObject(categoryObject);

            this.setCategory(category);
        }

        // User follows the same rule as category: it is replaced only when the key holds a JSON
        // object.
        if(obj.optJSONObject("user") != null){

            JSONObject userObject = obj.optJSONObject("user");
            User user = new User().initWithJsonObject(userObject);

            this.setUser(user);
        }

        return this;
    }
}
