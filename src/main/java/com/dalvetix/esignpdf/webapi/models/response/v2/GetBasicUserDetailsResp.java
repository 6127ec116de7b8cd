/*
 * Gson model of a user's profile and onboarding progress, with every value held as a string, that
 * can also pass between Android components as a Parcelable. writeToParcel writes the fields one
 * after another, and the Parcel constructor reads them back in the same order, so the two
 * sequences must stay in step. CREATOR is the hook Android uses to rebuild the object from a
 * parcel. toString renders the fields as one labeled line.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBasicUserDetailsResp implements Parcelable {

    @SerializedName("SkipEsign")
    @Expose
    private String skipEsign;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mobileNo")
    @Expose
    private String mobileNo;
    @SerializedName("loginid")
    @Expose
    private String loginId;
    @SerializedName("emailID")
    @Expose
    private String emailId;
    @SerializedName("PAN")
    @Expose
    private String pan;
    @SerializedName("dateofbirth")
    @Expose
    private String dateOfBirth;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("KYCType")
    @Expose
    private String kycType;
    /**
     * Declared as String, so Gson stores the JSON value as text: a JSON true arrives as "true" and
     * a JSON 1 as "1".
     */
    @SerializedName("isPersonalInfoCompleted")
    @Expose
    private String isPersonalInfoCompleted;
    @SerializedName("subscriptionPlanDetails")
    @Expose
    private String subscriptionPlanDetails;
    @SerializedName("isAddressInfoCompleted")
    @Expose
    private String isAddressInfoCompleted;
    @SerializedName("isVideoCompleted")
    @Expose
    private String isVideoCompleted;
    @SerializedName("isDocumentUploadCompleted")
    @Expose
    private String isDocumentUploadCompleted;
    @SerializedName("City")
    @Expose
    private String city;
    @SerializedName("State")
    @Expose
    private String state;
    @SerializedName("pincode")
    @Expose
    private String pincode;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Gson matches keys case-sensitively, so this all-lowercase key must be spelled exactly as
     * sent, unlike the camel-cased mobileVerificationStatus key below.
     */
    @SerializedName("emailverificationstatus")
    @Expose
    private String emailVerificationStatus;
    @SerializedName("mobileVerificationStatus")
    @Expose
    private String mobileVerificationStatus;
    @SerializedName("isCredentialCompleted")
    @Expose
    private String isCredentialCompleted;
    @SerializedName("ISDCode")
    @Expose
    private String isdCode;
    @SerializedName("enrolmentID")
    @Expose
    private String enrolmentId;
    @SerializedName("isPinGenerated")
    @Expose
    private String isPinGenerated;

    /**
     * Reads the strings in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so inserting or reordering a read shifts every later value into the wrong field, e.g.
     * swapping the first two reads would put the mobile number into name. A string written as null
     * comes back as null.
     */
    public GetBasicUserDetailsResp(Parcel in) {
        name = in.readString();
        mobileNo = in.readString();
        loginId = in.readString();
        emailId = in.readString();
        pan = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        kycType = in.readString();
        isPersonalInfoCompleted = in.readString();
        subscriptionPlanDetails = in.readString();
        isAddressInfoCompleted = in.readString();
        isVideoCompleted = in.readString();
        isDocumentUploadCompleted = in.readString();
        city = in.readString();
        state = in.readString();
        pincode = in.readString();
        country = in.readString();
        address = in.readString();
        category = in.readString();
        emailVerificationStatus = in.readString();
        mobileVerificationStatus = in.readString();
        isCredentialCompleted = in.readString();
        isdCode = in.readString();
        enrolmentId = in.readString();
        isPinGenerated = in.readString();
    }

    /**
     * Zero reports that the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this public static CREATOR field to unparcel the class, for example from an
     * Intent extra or a Bundle; createFromParcel delegates to the Parcel constructor and newArray
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<GetBasicUserDetailsResp> CREATOR = new Creator<GetBasicUserDetailsResp>() {
        @Override
        public GetBasicUserDetailsResp createFromParcel(Parcel in) {
            return new GetBasicUserDetailsResp(in);
        }

        @Override
        public GetBasicUserDetailsResp[] newArray(int size) {
            return new GetBasicUserDetailsResp[size];
        }
    };

    /**
     * Writes one string per field in a fixed sequence mirrored by the Parcel constructor; the
     * flags argument is not consulted. A field added to this sequence needs a read at the same
     * position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(mobileNo);
        dest.writeString(loginId);
        dest.writeString(emailId);
        dest.writeString(pan);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(kycType);
        dest.writeString(isPersonalInfoCompleted);
        dest.writeString(subscriptionPlanDetails);
        dest.writeString(isAddressInfoCompleted);
        dest.writeString(isVideoCompleted);
        dest.writeString(isDocumentUploadCompleted);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(pincode);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(category);
        dest.writeString(emailVerificationStatus);
        dest.writeString(mobileVerificationStatus);
        dest.writeString(isCredentialCompleted);
        dest.writeString(isdCode);
        dest.writeString(enrolmentId);
        dest.writeString(isPinGenerated);
    }

    /**
     * Concatenates the fields as label='value' pairs inside braces; a null field prints as the
     * word null, and several labels (username, dob, isEmailVerified) differ from the JSON keys.
     */
    @NonNull
    @Override
    public String toString() {
        return "BasicUserDetails{" +
                ",name='" + name + '\'' +
                ",mobile='" + mobileNo + '\'' +
                ",username='" + loginId + '\'' +
                ",emailID='" + emailId + '\'' +
                ",pan='" + pan + '\'' +
                ",dob='" + dateOfBirth + '\'' +
                ",gender='" + gender + '\'' +
                ",kycType='" + kycType + '\'' +
                ",isPersonalInfoCompleted='" + isPersonalInfoCompleted + '\'' +
                ",subscriptionPlanDetails='" + subscriptionPlanDetails + '\'' +
                ",isAddressInfoCompleted='" + isAddressInfoCompleted + '\'' +
                ",isVideoCompleted='" + isVideoCompleted + '\'' +
                ",isDocumentUploadCompleted='" + isDocumentUploadCompleted + '\'' +
                ",city='" + city + '\'' +
                ",state='" + state + '\'' +
                ",country='" + country + '\'' +
                ",pincode='" + pincode + '\'' +
                ",country='" + country + '\'' +
                ",address='" + address + '\'' +
                ",category='" + category + '\'' +
                ",isEmailVerified='" + emailVerificationStatus + '\'' +
                ",isMobileVerified='" + mobileVerificationStatus + '\'' +
                ",isCredentialCompleted='" + isCredentialCompleted + '\'' +
                ",isdCode='" + isdCode + '\'' +
                ",enrolmentID='" + enrolmentId + '\'' +
                ",isPinGenerated='" + isPinGenerated + '\'' +
                '}';
    }
}
