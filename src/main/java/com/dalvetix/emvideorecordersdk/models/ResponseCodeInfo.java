package com.dalvetix.emvideorecordersdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The video server's GetResponseCodeInfo reply: the questions (Base64 of their JSON), the
 * instructions, the minimum and maximum durations and the additional information to show.
 */
public class ResponseCodeInfo {

    @SerializedName("questions")
    private String questions;

    @SerializedName("instructions")
    private String instructions;

    @SerializedName("maxDuration")
    private String maxDuration;

    @SerializedName("minDuration")
    private String minDuration;

    @SerializedName("additionalInfo")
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
