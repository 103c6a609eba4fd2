/*
 * Holds a user's id and name, filled from a JSON object or from a Parcel, and writes itself back
 * to a Parcel so it can pass between Android components.
 */
package com.xyz.rtmobi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class User implements Parcelable
{
    int id;
    String name;

    public User() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id first, then name.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    public User initWithJsonObject(JSONObject obj){

        // Missing keys do not throw: the id falls back to 0 and the name to optString's default,
        // and returning this allows new User().initWithJsonObject(obj).
        this.id = obj.optInt("id", 0);
        this.name = obj.optString("name");

        return this;
    }
}
