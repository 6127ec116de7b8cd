/*
 * Root model for the transaction list reply: attributes report status, errors, token validity and
 * paging values, and an optional TransactionList element holds the transactions. Getters and
 * setters give field-by-field access, so the object can be read after parsing or filled in code.
 * Only errorCode, errorMessage, status and isValidAccessToken are required; strict is left at its
 * default, so unknown content in the reply fails the read.
 */
package com.dalvetix.esignpdf.webapi.models.response.esigntransaction;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ESignTansactionListResp")
public class ESignTransactionResponse {

    @Attribute(name ="txn", required = false)
    private String txn;

    @Attribute(name ="ver", required = false)
    private String ver;

    @Attribute(name ="ts", required = false)
    private String ts;

    @Attribute(name ="errorCode")
    private String errorCode;

    @Attribute(name ="errorMessage")
    private String errorMessage;

    @Attribute(name ="status")
    private String status;

    @Attribute(name ="signerId", required = false)
    private String signerId;

    @Attribute(name ="isValidAccessToken")
    private String isValidAccessToken;

    /**
     * The count and limit arrive as text; callers must parse them, and either may be null when
     * omitted.
     */
    @Attribute(name ="totalTransactionCount", required = false)
    private String totalTransactionCount;

    @Attribute(name ="limitValue", required = false)
    private String limitValue;

    /**
     * Null when the reply has no TransactionList, and its inner item list can be null as well, so
     * both levels need checks before iterating.
     */
    @Element(name = "TransactionList", required = false)
    private ESignTransaction eSignTransaction;

    public String getTxn() {
        return txn;
    }

    public String getVer() {
        return ver;
    }

    public String getTs() {
        return ts;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public String getSignerId() {
        return signerId;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getTotalTransactionCount() {
        return totalTransactionCount;
    }

    public String getLimitValue() {
        return limitValue;
    }

    /**
     * Returns the nested transaction wrapper, not the item list; call getESignTransactionItem on
     * it to get the entries.
     */
    public ESignTransaction geteSignTransaction() {
        return eSignTransaction;
    }

    public void setTxn(String txn) {
		this.txn = txn;
	}
    public void setVer(String ver) {
		this.ver = ver;
	}
    public void setTs(String ts) {
		this.ts = ts;
	}
    public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
    public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
    public void setStatus(String status) {
		this.status = status;
	}
    public void setSignerId(String signerId) {
		this.signerId = signerId;
	}
    public void setIsValidAccessToken(String isValidAccessToken) {
		this.isValidAccessToken = isValidAccessToken;
	}
    public void setTotalTransactionCount(String totalTransactionCount) {
		this.totalTransactionCount = totalTransactionCount;
	}
    public void setLimitValue(String limitValue) {
		this.limitValue = limitValue;
	}
    
    public void seteSignTransaction(ESignTransaction eSignTransaction) {
		this.eSignTransaction = eSignTransaction;
	}
}
