/*
 * A user profile with a name and a photo string that Gson can fill from JSON and Android can pass
 * between components as a Parcelable. Both fields start as null, and writeString and readString
 * carry null through the parcel.
 */
package com.dalvetix.esignpdf.webapi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonUserProfileDetails implements Parcelable {
    @SerializedName("name")
    @Expose
    private String name = null;

    @SerializedName("photo")
    @Expose
    private String photo = null;

    public static final Creator<CommonUserProfileDetails> CREATOR = new Creator<CommonUserProfileDetails>() {
        @Override
        public CommonUserProfileDetails createFromParcel(Parcel in) {
            return new CommonUserProfileDetails(in);
        }

        @Override
        public CommonUserProfileDetails[] newArray(int size) {
            return new CommonUserProfileDetails[size];
        }
    };

    public CommonUserProfileDetails() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photo);
    }

    public CommonUserProfileDetails(Parcel in) {
        name = in.readString();
        photo = in.readString();
    }
}
