/*
 * Represents one Transaction element of a transaction list, with twelve string attributes
 * describing the ASP, dates, status, document count, response code, errors and response URL. Every
 * attribute is required, so parsing fails if any one is absent, and the setters let the same
 * fields be filled in code.
 */
package com.dalvetix.esignpdf.webapi.models.response.esigntransaction;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Transaction")
public class ESignTransactionItem {

    @Attribute(name = "id")
    private String id;
    @Attribute(name = "aspId")
    private String aspId;
    @Attribute(name = "aspName")
    private String aspName;
    @Attribute(name = "aspOrgName")
    private String aspOrgName;
    /**
     * Both dates are held as raw attribute text; no format is checked or converted here.
     */
    @Attribute(name = "transactionDate")
    private String transactionDate;
    @Attribute(name = "esignRequestDate")
    private String esignRequestDate;
    @Attribute(name = "transactionStatus")
    private String transactionStatus;
    /**
     * Kept as text, so any numeric use needs parsing by the caller.
     */
    @Attribute(name = "noOfDocURL")
    private String noOfDocURL;
    /**
     * Read from the capitalised EsignResponseCode attribute, and written through
     * setEsignResponseCod.
     */
    @Attribute(name = "EsignResponseCode")
    private String esignResponseCode;
    @Attribute(name = "errCode")
    private String errCode;
    @Attribute(name = "errMsg")
    private String errMsg;
    /**
     * Read from the capitalised ResponseURL attribute.
     */
    @Attribute(name = "ResponseURL")
    private String responseURL;

    public String getId() {
        return id;
    }

    public String getAspId() {
        return aspId;
    }

    public String getAspName() {
        return aspName;
    }

    public String getAspOrgName() {
        return aspOrgName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getEsignRequestDate() {
        return esignRequestDate;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getNoOfDocURL() {
        return noOfDocURL;
    }

    public String getEsignResponseCode() {
        return esignResponseCode;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getResponseURL() {
        return responseURL;
    }
    
    /**
     * The setters assign fields exactly as given, with no checks, so a value set here replaces the
     * parsed one.
     */
    public void setId(String id) {
		this.id = id;
	}
    
    public void setAspId(String aspId) {
		this.aspId = aspId;
	}
    
    public void setAspName(String aspName) {
		this.aspName = aspName;
	}
    
    public void setAspOrgName(String aspOrgName) {
		this.aspOrgName = aspOrgName;
	}
    
    public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
    
    public void setEsignRequestDate(String esignRequestDate) {
		this.esignRequestDate = esignRequestDate;
	}
    
    public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}
    
    public void setNoOfDocURL(String noOfDocURL) {
		this.noOfDocURL = noOfDocURL;
	}
    
    /**
     * Sets esignResponseCode, the value that getEsignResponseCode returns.
     */
    public void setEsignResponseCod(String esignResponseCode) {
		this.esignResponseCode = esignResponseCode;
	}
    
    public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
    
    public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
    
    public void setResponseURL(String responseURL) {
		this.responseURL = responseURL;
	}

}
