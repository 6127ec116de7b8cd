/*
 * Carries a name, gender and date of birth as strings and passes them between Android components
 * through a Parcel. The Parcel constructor reads the three values in the same order that
 * writeToParcel writes them, so a new field must go in the same position in both.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.aadhaar.aadhaarXML;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class POI implements Parcelable {

    public String name;
    public String gender;
    public String dob;

    public POI(Parcel in) {
        name = in.readString();
        gender = in.readString();
        dob = in.readString();
    }


    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(dob);
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {

        @Override
        public POI createFromParcel(final Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(final int size) {
            return new POI[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "POI{" + "name='" + name + '\'' + ", gender='" + gender + '\'' + ", dob='" + dob + '\'' + '}';
    }
}
