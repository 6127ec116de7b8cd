/*
 * Parcelable key/value pair, so additional-info entries can be passed between Android components.
 * writeToParcel writes key then value, and the Parcel constructor reads them back in that same
 * order; changing one order without the other would swap the fields. CREATOR is the factory
 * Android uses to rebuild instances, and describeContents returns 0 because no file descriptors
 * are written.
 */
package com.dalvetix.emvideorecordersdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EmAdditionalInfo implements Parcelable {
    public String key;
    public String value;

    public EmAdditionalInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<EmAdditionalInfo> CREATOR = new Creator<EmAdditionalInfo>() {
        @Override
        public EmAdditionalInfo createFromParcel(Parcel in) {
            return new EmAdditionalInfo(in);
        }

        @Override
        public EmAdditionalInfo[] newArray(int size) {
            return new EmAdditionalInfo[size];
        }
    };

    public EmAdditionalInfo(Parcel in) {
        key = in.readString();
        value = in.readString();
    }
}
