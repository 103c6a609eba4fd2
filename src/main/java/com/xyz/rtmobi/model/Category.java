/*
 * Holds a category's id and title. A Category is built either from a JSON object or as the
 * synthetic "All" entry, and it passes between components as a Parcelable.
 */
package com.xyz.rtmobi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Category implements Parcelable
{
    int id;
    String title;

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

    public Category() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them, int then string. Changing one
     * order without the other corrupts both fields.
     */
    protected Category(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    public Category initWithJsonObject(JSONObject obj){

        // A missing or non-numeric id becomes 0 and a missing title becomes an empty string, so a
        // malformed object still gives a Category instead of an exception.
        this.setId(obj.optInt("id", 0));
        this.setTitle(obj.optString("title"));

        return this;
    }

    public Category allCategory(){

        this.setId(0);
        this.setTitle("All");

        return this;
    }
}
