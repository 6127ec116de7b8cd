package com.dalvetix.emvideorecordersdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Recording setup for a response code: the questions as Base64 JSON, the instructions, the
 * duration limits and the additional information entries ({"Key", "Value"} objects).
 */
public class ResponseCodeInfo {

    @SerializedName("questions")
    @Expose
    private String questions;

    @SerializedName("instructions")
    @Expose
    private String instructions;

    @SerializedName("maxDuration")
    @Expose
    private String maxDuration;

    @SerializedName("minDuration")
    @Expose
    private String minDuration;

    @SerializedName("additionalInfo")
    @Expose
    private List<Object> additionalInfo;

    public String getQuestions() {
        return questions;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getMaxDuration() {
        return maxDuration;
    }

    public String getMinDuration() {
        return minDuration;
    }

    public List<Object> getAdditionalInfo() {
        return additionalInfo;
    }
}
