/*
 * Reads the attributes of the uploadDocument root element with Simple XML and ignores undeclared
 * ones.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "uploadDocument", strict = false)
public class UploadRejectedDocsResp {

    /**
     * required = true is the Simple XML default written out here, and txn, status, ts and ver must
     * all appear.
     */
    @Attribute(name = "txn",required = true)
    private String txn;

    /**
     * errorCode and errorMessage are optional in this reply, so their getters can return null.
     */
    @Attribute(name = "errorCode", required = false)
    private String errorCode;

    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;

    @Attribute(name = "status", required = true)
    private String status;

    @Attribute(name = "ts", required = true)
    private String ts;

    @Attribute(name = "ver", required = true)
    private String ver;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }
}
