/*
 * Maps the product part of a DSC product reply. Gson fills both strings from their keys, and the
 * getters return them as received, without splitting productName.
 */
package com.dalvetix.esignpdf.webapi.models.response.v8;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * productName reads "<class> <n> <unit>"; certificateType names the certificate.
 */
public class DscProductDetails {

    @SerializedName("productName")
    @Expose
    private String productName;

    @SerializedName("certificateType")
    @Expose
    private String certificateType;

    public String getProductName() {
        return productName;
    }

    public String getCertificateType() {
        return certificateType;
    }
}
