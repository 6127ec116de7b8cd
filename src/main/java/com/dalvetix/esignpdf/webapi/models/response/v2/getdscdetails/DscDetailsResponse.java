/*
 * Gson binding for the DSC details payload: a count held as a string and the DSCDetails array,
 * which stays null when the key is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DscDetailsResponse {

    @SerializedName("count")
    @Expose
    private String count;
    @SerializedName("DSCDetails")
    @Expose
    private List<DscDetail> dscDetails = null;

    public String getCount() {
        return count;
    }

    public List<DscDetail> getDscDetails() {
        return dscDetails;
    }
}
