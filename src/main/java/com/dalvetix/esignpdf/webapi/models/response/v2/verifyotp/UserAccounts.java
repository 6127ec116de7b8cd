/*
 * Holds one user account from a JSON reply and lets Android pass it between components as a
 * Parcel. Gson fills the five fields from their JSON keys. writeToParcel flattens them, and the
 * Parcel constructor, called through CREATOR, restores them in the same order.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.verifyotp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAccounts implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("kycID")
    private String kycId;
    @Expose
    @SerializedName("orgName")
    private String orgName;

    @Expose
    @SerializedName("accountType")
    private String accountType;
    @Expose
    @SerializedName("username")
    private String username;

    public String getAccountType() {
        return accountType;
    }

    public String getKycId() {
        return kycId;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUsername() {
        return username;
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenates every field into one string, printing "null" for any field Gson left unset.
        return "ForeignUserDetails{" +

                ",name='" + name + '\'' +
                ",kycID='" + kycId + '\'' +
                ",orgName='" + orgName + '\'' +
                ",accountType='" + accountType + '\'' +
                ",username='" + username + '\'' +
                '}';
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays when
     * unparcelling.
     */
    public static final Creator<UserAccounts> CREATOR = new Creator<UserAccounts>() {
        public UserAccounts createFromParcel(Parcel source) {
            return new UserAccounts(source);  //using parcelable constructor
        }

        public UserAccounts[] newArray(int size) {
            return new UserAccounts[size];
        }
    };

    /**
     * Writes the fields in a fixed order; the Parcel constructor must read them in exactly this
     * order, or values land in the wrong fields. Null strings survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.kycId);
        dest.writeString(this.orgName);
        dest.writeString(this.accountType);
        dest.writeString(this.username);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them, so adding a field means changing
     * both methods together.
     */
    public UserAccounts(Parcel in) {
        this.name = in.readString();
        this.kycId = in.readString();
        this.orgName = in.readString();
        this.accountType = in.readString();
        this.username = in.readString();
    }
}
