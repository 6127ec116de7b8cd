/*
 * Carries a user's profile as read by Gson from the userInfo object of a v5 reply, and lets it
 * travel between Android components as a Parcelable. Every value is a string as sent, including
 * the completion and verification flags, and any key missing from the JSON leaves its field null.
 * Parceling goes through writeToParcel and the Parcel constructor, which must write and read the
 * same 25 fields in the same order. The other 7, uidToken, dscApplicationId, operatorCode,
 * partnerId, skipEsign, videoRecordingLink and aadhaarLast4Digit, are not written, so they come
 * back null after a round trip.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {


    /**
     * Gson matches keys case-sensitively, so each SerializedName must keep the server's exact
     * spelling, including mixed forms such as PAN, City, KYCType and emailverificationstatus.
     */
    @SerializedName("uidToken")
    @Expose
    private String uidToken;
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
    @SerializedName("dscApplicationID")
    @Expose
    private String dscApplicationId;
    @SerializedName("operatorCode")
    @Expose
    private String operatorCode;
    @SerializedName("partnerID")
    @Expose
    private String partnerId;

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
     * This and the other completion flags stay strings, so any check must compare the text as
     * sent.
     */
    @SerializedName("isPersonalInfoCompleted")
    @Expose
    private String personalInfoCompleted;

    @SerializedName("subscriptionPlanDetails")
    @Expose
    private String subscriptionPlanDetails;

    @SerializedName("isAddressInfoCompleted")
    @Expose
    private String addressInfoCompleted;

    @SerializedName("isVideoCompleted")
    @Expose
    private String videoCompleted;


    @SerializedName("isDocumentUploadCompleted")
    @Expose
    private String documentUploadCompleted;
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
    @SerializedName("emailverificationstatus")
    @Expose
    private String emailVerificationStatus;
    @SerializedName("mobileVerificationStatus")
    @Expose
    private String mobileVerificationStatus;


    @SerializedName("isCredentialCompleted")
    @Expose
    private String credentialCompleted;
    @SerializedName("ISDCode")
    @Expose
    private String isdCode;

    @SerializedName("enrolmentID")
    @Expose
    private String enrolmentId;
    @SerializedName("isPinGenerated")
    @Expose
    private String pinGenerated;


    @SerializedName("SkipEsign")
    @Expose
    private String skipEsign;

    @SerializedName("videoRecordingLink")
    @Expose
    private String videoRecordingLink;

    @SerializedName("aadhaarLast4Digit")
    @Expose
    private String aadhaarLast4Digit;


    /**
     * Rebuilds an instance by reading strings in exactly the order writeToParcel wrote them.
     * Parcel values carry no names, so a swapped pair would silently cross fields; for example,
     * reading state before city would put the city text into state. A null string written there
     * comes back as null. Gson does not call this constructor: with no no-argument constructor, it
     * allocates the object directly and sets fields by reflection.
     */
    public UserInfo(Parcel in) {

        // Position 1 of 25; it must match the first writeString call.
        name = in.readString();

        mobileNo = in.readString();

        loginId = in.readString();

        emailId = in.readString();

        pan = in.readString();

        dateOfBirth = in.readString();

        gender = in.readString();

        kycType = in.readString();
        personalInfoCompleted = in.readString();

        subscriptionPlanDetails = in.readString();

        addressInfoCompleted = in.readString();

        videoCompleted = in.readString();

        documentUploadCompleted = in.readString();

        // City, state, pincode, country and address take positions 14 to 18, matching the writes
        // in the same order.
        city = in.readString();

        state = in.readString();

        pincode = in.readString();

        country = in.readString();

        address = in.readString();

        category = in.readString();

        emailVerificationStatus = in.readString();

        mobileVerificationStatus = in.readString();

        credentialCompleted = in.readString();

        isdCode = in.readString();

        enrolmentId = in.readString();

        // Last of the 25 reads. A field added to the parcel must be written and read at the same
        // position, or every later value shifts by one.
        pinGenerated = in.readString();
    }



    /**
     * Android finds this field by the exact name CREATOR when unparceling, so it must stay public
     * static final. createFromParcel hands the Parcel to the constructor above, and newArray
     * builds a typed array of the requested size whose slots start null.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getPincode() {
        return pincode;
    }

    /**
     * Set only by Gson; not parceled, so it is null on an instance rebuilt from a Parcel.
     */
    public String getSkipEsign() {
        return skipEsign;
    }

    public String getState() {
        return state;
    }

    public String getSubscriptionPlanDetails() {
        return subscriptionPlanDetails;
    }

    /**
     * Set only by Gson; not parceled, so it is null on an instance rebuilt from a Parcel.
     */
    public String getUidToken() {
        return uidToken;
    }


    public String getAadhaarLast4Digit() {
        return aadhaarLast4Digit;
    }

    public String getAddress() {
        return address;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Like the uid token, this field is not parceled and reads null after unparceling.
     */
    public String getDscApplicationId() {
        return dscApplicationId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getEmailVerificationStatus() {
        return emailVerificationStatus;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns 0 because none of the parceled values is a file descriptor or another object that
     * needs a flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddressInfoCompleted() {
        return addressInfoCompleted;
    }

    public String getCredentialCompleted() {
        return credentialCompleted;
    }

    public String getDocumentUploadCompleted() {
        return documentUploadCompleted;
    }

    public String getPersonalInfoCompleted() {
        return personalInfoCompleted;
    }

    public String getPinGenerated() {
        return pinGenerated;
    }

    public String getVideoCompleted() {
        return videoCompleted;
    }

    public String getKycType() {
        return kycType;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getMobileVerificationStatus() {
        return mobileVerificationStatus;
    }

    /**
     * Lists the parceled fields under readable labels that do not always match the JSON keys; for
     * example, loginId prints as username and dateOfBirth as dob. The fields that are not parceled
     * are left out.
     */
    @NonNull
    @Override
    public String toString() {
        return "UserInfo{" +
                ",name='" + name + '\'' +
                ",mobile='" + mobileNo + '\'' +
                ",username='" + loginId + '\'' +
                ",emailID='" + emailId + '\'' +
                ",pan='" + pan + '\'' +
                ",dob='" + dateOfBirth + '\'' +
                ",gender='" + gender + '\'' +
                ",kycType='" + kycType + '\'' +
                ",isPersonalInfoCompleted='" + personalInfoCompleted + '\'' +
                ",subscriptionPlanDetails='" + subscriptionPlanDetails + '\'' +
                ",isAddressInfoCompleted='" + addressInfoCompleted + '\'' +
                ",isVideoCompleted='" + videoCompleted + '\'' +
                ",isDocumentUploadCompleted='" + documentUploadCompleted + '\'' +
                ",city='" + city + '\'' +
                ",state='" + state + '\'' +
                ",country='" + country + '\'' +
                ",pincode='" + pincode + '\'' +
                ",country='" + country + '\'' +
                ",address='" + address + '\'' +
                ",category='" + category + '\'' +
                ",isEmailVerified='" + emailVerificationStatus + '\'' +
                ",isMobileVerified='" + mobileVerificationStatus + '\'' +
                ",isCredentialCompleted='" + credentialCompleted + '\'' +
                ",isdCode='" + isdCode + '\'' +
                ",enrolmentID='" + enrolmentId + '\'' +
                ",isPinGenerated='" + pinGenerated + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getPan() {
        return pan;
    }

    public String getPartnerId() {
        return partnerId;
    }


    /**
     * Writes 25 strings in a fixed order that the Parcel constructor reads back, and ignores flags
     * because only strings are written. A null field is written as null and read back as null.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {

        // The order from here down is the parcel layout; change it only together with the reads in
        // the constructor.
        dest.writeString(name);
        dest.writeString(mobileNo);
        dest.writeString(loginId);
        dest.writeString(emailId);
        dest.writeString(pan);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(kycType);
        dest.writeString(personalInfoCompleted);
        dest.writeString(subscriptionPlanDetails);
        dest.writeString(addressInfoCompleted);
        dest.writeString(videoCompleted);
        dest.writeString(documentUploadCompleted);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(pincode);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(category);
        dest.writeString(emailVerificationStatus);
        dest.writeString(mobileVerificationStatus);
        dest.writeString(credentialCompleted);
        dest.writeString(isdCode);
        dest.writeString(enrolmentId);
        dest.writeString(pinGenerated);
    }
}
